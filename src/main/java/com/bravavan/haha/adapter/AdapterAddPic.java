/*
 * Adapter for adding images to a post or review: each stored path gets a cell showing its image,
 * and one extra trailing cell shows the add-picture button. Tapping an image asks for
 * confirmation, then removes that index from the show and submit path lists of
 * EditPostActivity.instance and EvaluateActivity.instance, whichever are non-null, and refreshes.
 * Tapping the add cell sets EditPostActivity's isPic flag to 1 when that instance exists, then
 * opens SelectPhotoDialog. Every cell is sized to the pixel dimensions of the add_pic drawable.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravavan.haha.R;
import com.bravavan.haha.discovery.EditPostActivity;
import com.bravavan.haha.mine.EvaluateActivity;
import com.bravavan.haha.tools.BitmapUtil;
import com.bravavan.haha.view.SelectPhotoDialog;
import com.bravavan.haha.view.ShowTipDialog;

import java.util.List;

public class AdapterAddPic extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<String> list;
    private LinearLayout.LayoutParams layoutParamsPic;

    public AdapterAddPic(Context context, List<String> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;

        // The drawable is decoded once here only to read its size; every cell then reuses the same
        // width and height.
        Bitmap bp = BitmapFactory.decodeResource(context.getResources(),R.drawable.add_pic);
        int w = bp.getWidth();
        int h = bp.getHeight();
        layoutParamsPic = new LinearLayout.LayoutParams(w,h);
	}

    @Override
    public int getCount() {
        // The extra cell is the add button: three paths give four cells, positions 0–2 showing
        // images and 3 the button; a null list gives just the button.
        return list == null ? 1 : list.size() + 1;
    }

    @Override
    public String getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.adapter_add_pic, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView)convertView.findViewById(R.id.tv_adapter_add_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Size and listener are reapplied on every bind because a recycled view may have held
        // either kind of cell.
        holder.imageView.setLayoutParams(layoutParamsPic);
        // Positions inside the list show an image that can be deleted; the single position past
        // the end shows the add button.
        if(list != null &&  position < list.size()) {
            String data = getItem(position);
            BitmapUtil.getImageViewBitmap(holder.imageView, data);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDelDialog(position);
                }
            });
        } else{
            holder.imageView.setImageResource(R.drawable.add_pic);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPhotoDialog();
                }
            });
        }

        return convertView;
    }

    //提示删除对话框
    private void showDelDialog(final int position) {
        ShowTipDialog showDialog = new ShowTipDialog(context);
        showDialog.setTitle("提示");
        showDialog.setMessage("是否删除该图片？");
        showDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
            @Override
            public void onCancel() {
            }
        });
        showDialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                if(EditPostActivity.instance != null) {
                    // The same index is removed from both lists so show and submit entries stay
                    // aligned; if both screens' instances are set, both are edited.
                    EditPostActivity.instance.pathForShowList.remove(position);
                    EditPostActivity.instance.pathForSubmitList.remove(position);
                }

                if(EvaluateActivity.instance != null) {
                    EvaluateActivity.instance.pathForShowList.remove(position);
                    EvaluateActivity.instance.pathForSubmitList.remove(position);
                }
                notifyDataSetChanged();
            }
        });
        showDialog.show();
    }

    private void showPhotoDialog() {
        // isPic 1 marks a picture pick on the post editor, the same flag AdapterAddVideo sets to 0
        // for video.
        if(EditPostActivity.instance != null)
            EditPostActivity.instance.isPic = 1;

        SelectPhotoDialog selectDialog = new SelectPhotoDialog(context);
        selectDialog.getWindow().setWindowAnimations(R.style.mystyle);
        selectDialog.show();
    }

    class ViewHolder{
        ImageView imageView;
    }
}
