/*
 * Adapter for the video slot of the post editor: each Bitmap in the list is shown as a cover,
 * followed by one extra add-video cell. Tapping a cover asks for confirmation and removes that
 * index from EditPostActivity.instance.videoThumbList before refreshing. The add cell only acts at
 * position 0, when no thumbnail is present: it sets EditPostActivity's isPic flag to 0 and calls
 * its storage permission request; at any later position it shows a one-video-limit toast. Taps
 * assume EditPostActivity.instance is set.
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
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.ShowTipDialog;

import java.util.List;

public class AdapterAddVideo extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<Bitmap> list;
    private LinearLayout.LayoutParams layoutParamsPic;

    public AdapterAddVideo(Context context, List<Bitmap> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;

        Bitmap bp = BitmapFactory.decodeResource(context.getResources(),R.drawable.add_video);
        int w = bp.getWidth();
        int h = bp.getHeight();
        // Cells take the pixel size of the add_video drawable, decoded once for that purpose.
        layoutParamsPic = new LinearLayout.LayoutParams(w,h);
	}

    @Override
    public int getCount() {
        // One cell more than the thumbnails, for the add button; a null list yields only that
        // button.
        return list == null ? 1 : list.size() + 1;
    }

    @Override
    public Bitmap getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.adapter_add_video, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView)convertView.findViewById(R.id.iv_adapter_add_video);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Reapplied on each bind since a recycled view may come from either cell kind.
        holder.imageView.setLayoutParams(layoutParamsPic);
        if (list != null && position < list.size()) {//显示封面
            Bitmap data = getItem(position);
            //加载视频图片
            holder.imageView.setImageBitmap(data);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDelDialog(position);
                }
            });
        } else {//显示添加按钮
            holder.imageView.setImageResource(R.drawable.add_video);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //在发布帖子界面根据需要打开权限选择框
                    if(position > 0){
                        Utils.showToast(context,"最多只能上传一个视频");
                    }else {
                        //权限申请
                        EditPostActivity.instance.isPic = 0;//视频模块
                        EditPostActivity.instance.autoObtainVideoStoragePermission();
                    }
                }
            });
        }
        return convertView;
    }

    //提示删除对话框
    private void showDelDialog(final int position) {
        ShowTipDialog showDialog = new ShowTipDialog(context);
        showDialog.setTitle("提示");
        showDialog.setMessage("是否删除该视频？");
        showDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
            @Override
            public void onCancel() {

            }
        });
        showDialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {

                // The index is the one captured when this cell was bound, removed from the
                // editor's thumbnail list before the refresh.
                EditPostActivity.instance.videoThumbList.remove(position);

                notifyDataSetChanged();
            }
        });
        showDialog.show();
    }

    class ViewHolder{
        ImageView imageView;
    }
}
