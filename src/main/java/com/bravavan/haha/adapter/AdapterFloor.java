/*
 * Binds a post's floor entries into list rows, each showing the poster's avatar, nickname, time,
 * floor number and content. getView inflates a row once and caches its child views in a ViewHolder
 * stored as the view's tag. Each later recycle only rebinds those cached views. The reply icon of
 * each row passes that entry's FLOOR to setEditStatus on the screen held in
 * PostDetailsActivity.instance.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.discovery.PostDetailsActivity;
import com.bravavan.haha.response.FloorResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.CircularImage;
import com.bravavan.haha.view.MyListView;

import java.util.List;

/**
 * 楼层
 */
public class AdapterFloor extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<FloorResponse> list;

    public AdapterFloor(Context context, List<FloorResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public FloorResponse getItem(int position) {
        // Reads the list directly, because positions come from the range 0 to getCount() - 1.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and has its child views looked up. A recycled row reuses the
        // holder saved in its tag, so findViewById is not repeated while scrolling.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_floor, null);
            holder = new ViewHolder();
            holder.ivHead = (CircularImage) convertView.findViewById(R.id.iv_adapter_floor_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_floor_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_floor_time);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_adapter_floor_num);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_floor_content);
            holder.ivReply = (ImageView) convertView.findViewById(R.id.iv_adapter_floor_reply);
            holder.myListView = (MyListView) convertView.findViewById(R.id.lv_adapter_floor_reply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (list != null) {
            final FloorResponse data = getItem(position);
            Utils.showImage(context, data.HEADIMG, R.drawable.default_head, holder.ivHead);
            holder.tvName.setText(data.NICKNAME);
            holder.tvTime.setText(data.CREATETIME);
            // The floor number gets the 楼 suffix, so FLOOR 3 shows as "3楼".
            holder.tvNum.setText(data.FLOOR+"楼");
            holder.tvContent.setText(data.CONTENT);

            // A new listener is set on every bind, so a recycled row's reply icon refers to the
            // entry it now shows, captured as the final data.
            holder.ivReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostDetailsActivity.instance.setEditStatus("", data.FLOOR, "", "");
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        CircularImage ivHead;
        TextView tvName, tvTime, tvContent, tvNum;
        ImageView ivReply;
        MyListView myListView;
    }
}
