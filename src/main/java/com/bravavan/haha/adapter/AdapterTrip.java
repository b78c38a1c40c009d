/*
 * Lists trips as rows with a title and a departure date, reusing child views through a ViewHolder
 * in the view tag. How a row looks depends on ORDERSTATUS. Both branches set the same text colours
 * and differ only in the background drawable: mine_six_bg when ORDERSTATUS is not 1, trip_false_bg
 * when it is 1.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.TripResponse;

import java.util.List;

public class AdapterTrip extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<TripResponse> list;

    public AdapterTrip(Context context, List<TripResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public TripResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_trip, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) view.findViewById(R.id.tv_adapter_trip_title);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_adapter_trip_time);
            holder.llayout = (LinearLayout) view.findViewById(R.id.llayout_adapter_trip);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // There is no null check here; getCount returns 0 for a null list, so rows are only built
        // once the list exists.
        TripResponse data = getItem(position);
        holder.tvTitle.setText(data.TITLE);
        holder.tvTime.setText("出发时间：" + data.TRIPSTARTDATE);
        // Colours and background are set in both branches, since a recycled row may come from a
        // trip with the other status.
        if (data.ORDERSTATUS != 1) {
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.six));
            holder.tvTime.setTextColor(context.getResources().getColor(R.color.nine));
            holder.llayout.setBackgroundResource(R.drawable.mine_six_bg);
        } else {
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.six));
            holder.tvTime.setTextColor(context.getResources().getColor(R.color.nine));
            holder.llayout.setBackgroundResource(R.drawable.trip_false_bg);
        }
        return view;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        LinearLayout llayout;
    }
}
