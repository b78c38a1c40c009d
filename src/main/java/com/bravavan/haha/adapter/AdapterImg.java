/*
 * Shows a set of image URLs as square thumbnails, and a tap opens ImageBigActivity on the whole
 * array at the tapped position. The constructor sizes every thumbnail once, to a third of the
 * screen width left after 110dp. getView applies that shared size while rebinding the cached views
 * held in a ViewHolder tag.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravavan.haha.R;
import com.bravavan.haha.mine.ImageBigActivity;
import com.bravavan.haha.tools.Utils;

/**
 * 多个图片展示适配器，点击查看大图
 */
public class AdapterImg extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private String[] array;
    private LinearLayout.LayoutParams layoutParamsPic;

    public AdapterImg(Context context, String[] array) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.array = array;
        int screenWidth=Utils.getScreenWidth(context);
        // For example, a 1080px screen at 3 pixels per dp loses 330px, leaving (1080 - 330) / 3 =
        // 250px per side.
        int gridItemWidth=(screenWidth- Utils.dip2px(context,110))/3;
        layoutParamsPic = new LinearLayout.LayoutParams(gridItemWidth, gridItemWidth);
    }

    @Override
    public int getCount() {
        return array == null ? 0 : array.length;
    }

    @Override
    public String getItem(int position) {
        // Returns null for a null array, but getCount is then 0, so no row asks for an item.
        return array == null ? null : array[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_add_pic, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.tv_adapter_add_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (array != null) {
            final String data = getItem(position);
            holder.imageView.setLayoutParams(layoutParamsPic);
            Utils.showImage(context, data, R.drawable.no_pic_fang, holder.imageView);

            // Set on each bind, so a recycled row opens the image it now shows. Because position
            // is final, the listener keeps the value from this bind.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full array goes as "imgArray" and the tapped position as "index".
                    context.startActivity(new Intent(context, ImageBigActivity.class).putExtra("imgArray", array).putExtra("index", position));
                }
            });
        }
        return convertView;
    }


    class ViewHolder {
        ImageView imageView;
    }

}
