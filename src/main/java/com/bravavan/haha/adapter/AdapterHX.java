/*
 * Lists write-off (核销) records, one row per HXResponse, with a picture, title, write-off time,
 * quantities and buyer nickname. Each row is inflated once and its views are cached in a
 * ViewHolder held in the tag. When a row is recycled, only its text and image are replaced.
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
import com.bravavan.haha.response.HXResponse;
import com.bravavan.haha.tools.Utils;

import java.util.List;

/**
 * 核销
 */
public class AdapterHX extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<HXResponse> list;

    public AdapterHX(Context context, List<HXResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public HXResponse getItem(int position) {
        // Positions come from 0 to getCount() - 1, so the list is read directly here.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and findViewById run only for a new row; a recycled row reuses its tagged
        // holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_hx, null);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_adapter_hx_pic);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_hx_title);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_hx_time);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_adapter_hx_num);
            holder.tvMan = (TextView) convertView.findViewById(R.id.tv_adapter_hx_man);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (list != null) {
            HXResponse data = getItem(position);
            // IMGS is passed whole to showImage, with no_pic_fang as the fallback drawable.
            Utils.showImage(context, data.IMGS, R.drawable.no_pic_fang, holder.ivPic);
            holder.tvTitle.setText(data.TITLE);
            holder.tvTime.setText("核销时间：" + data.CHANGETIME);
            // Both counts share one line, so NUM 2 and SALECOUNT 15 give "核销数量：2    销量：15".
            holder.tvNum.setText("核销数量：" + data.NUM + "    销量：" + data.SALECOUNT);
            holder.tvMan.setText("购买人：" + data.NICKNAME);
        }
        return convertView;
    }


    class ViewHolder {
        ImageView ivPic;
        TextView tvTitle, tvTime, tvNum, tvMan;

    }
}
