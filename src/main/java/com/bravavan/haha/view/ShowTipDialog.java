/*
 * A two-button tip dialog whose title and message are set after construction and whose buttons
 * report through separate confirm and cancel listeners. Both listeners are called without a null
 * check, so each must be set before its button is tapped.
 */
package com.bravavan.haha.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bravavan.haha.R;

/**
 * 提示框：标题、内容、取消和确定。两个按钮都先关闭对话框，再回调。
 */
public class ShowTipDialog extends Dialog implements View.OnClickListener {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    /**
     * Views looked up once in the constructor and written by the setters below.
     */
    private TextView tvTitle;
    private TextView tvMessage;
    private OnConfirmListener onConfirmListener;
    private OnCancelListener onCancelListener;

    public ShowTipDialog(Context context) {
        super(context, R.style.ShareDialog);
        setContentView(R.layout.dialog_show_tip);
        tvTitle = (TextView) findViewById(R.id.tv_show_tip_title);
        tvMessage = (TextView) findViewById(R.id.tv_show_tip_message);
        findViewById(R.id.tv_show_tip_cancel).setOnClickListener(this);
        findViewById(R.id.tv_show_tip_confirm).setOnClickListener(this);
    }

    /**
     * This String overload writes to the layout's title view, not the window title; a CharSequence
     * argument still goes to Dialog's own setTitle.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Any click other than confirm goes to the cancel listener; only the two buttons have this
        // listener attached.
        if (v.getId() == R.id.tv_show_tip_confirm) {
            onConfirmListener.onConfirm();
        } else {
            onCancelListener.onCancel();
        }
    }
}
