/*
 * A bottom dialog offering camera, album and cancel; a tap closes it and, for the first two
 * choices, calls the matching permission method on the hosting activity. The host is found by
 * testing the stored context against three activity types in turn, and for any other host the
 * choice has no effect.
 */
package com.bravavan.haha.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bravavan.haha.R;
import com.bravavan.haha.discovery.EditPostActivity;
import com.bravavan.haha.mine.EvaluateActivity;
import com.bravavan.haha.mine.UserInfoActivity;

/**
 * 选照片：拍照或相册，交给打开它的页面去申请权限并取图。
 */
public class SelectPhotoDialog extends Dialog implements View.OnClickListener {

    /**
     * Used to route the choice back to the activity that opened the dialog; it must be one of the
     * three types checked in onClick for camera or album to do anything.
     */
    private Context context;

    public SelectPhotoDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
        setContentView(R.layout.dialog_select_photo);
        // Pins the window to the bottom edge at full width, with its height following the layout
        // content.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.tv_select_photo_camera).setOnClickListener(this);
        findViewById(R.id.tv_select_photo_album).setOnClickListener(this);
        findViewById(R.id.tv_select_photo_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before acting, so every button closes the dialog, including cancel, which does
        // nothing else.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_select_photo_camera:
                // Camera calls autoObtainCameraPermission on whichever of the three activity types
                // the context is.
                if (context instanceof UserInfoActivity) {
                    ((UserInfoActivity) context).autoObtainCameraPermission();
                } else if (context instanceof EditPostActivity) {
                    ((EditPostActivity) context).autoObtainCameraPermission();
                } else if (context instanceof EvaluateActivity) {
                    ((EvaluateActivity) context).autoObtainCameraPermission();
                }
                break;
            case R.id.tv_select_photo_album:
                // Album calls autoObtainStoragePermission on the same three activity types.
                if (context instanceof UserInfoActivity) {
                    ((UserInfoActivity) context).autoObtainStoragePermission();
                } else if (context instanceof EditPostActivity) {
                    ((EditPostActivity) context).autoObtainStoragePermission();
                } else if (context instanceof EvaluateActivity) {
                    ((EvaluateActivity) context).autoObtainStoragePermission();
                }
                break;
            default:
                break;
        }
    }
}
