/*
 * Shows an array of image URLs as one wide picture per row, and opens ImageBigActivity when a
 * picture is tapped. The constructor builds one LayoutParams that all rows share, so every picture
 * has the same size.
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

public class AdapterTripDetailsImg extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String[] array;
    private LinearLayout.LayoutParams layoutParamsPic;

    public AdapterTripDetailsImg(Context context, String[] array) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.array = array;
        // Width is the screen width minus 20dp, and height keeps a 1200:700 ratio using integer
        // division; e.g. a 1080 px screen where 20dp converts to 60 px gives 1020 by 595.
        int width = Utils.getScreenWidth(context) - Utils.dip2px(context, 20);
        layoutParamsPic = new LinearLayout.LayoutParams(width, width * 700 / 1200);
    }

    @Override
    public int getCount() {
        return array == null ? 0 : array.length;
    }

    @Override
    public String getItem(int position) {
        return array == null ? null : array[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_img, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.iv_adapter_img_pic);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (array != null) {
            String data = getItem(position);
            Utils.showImage(context, data, R.drawable.no_pic, holder.imageView);
            holder.imageView.setLayoutParams(layoutParamsPic);
            // The whole array and the tapped index are passed, so the large viewer can open at
            // that picture; tapping the second image sends index 1.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ImageBigActivity.class)
                            .putExtra("imgArray", array)
                            .putExtra("index", position));
                }
            });
        }
        return view;
    }

    class ViewHolder {
        ImageView imageView;
    }
}
