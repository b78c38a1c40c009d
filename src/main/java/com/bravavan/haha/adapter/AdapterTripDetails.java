/*
 * Shows a trip's itinerary as one row per day, and only one row at a time shows its details
 * section. selectItem holds the expanded position. Tapping a row's header calls setSelectItem,
 * which stores the new position and calls notifyDataSetChanged so the visible rows rebind and show
 * or hide their details. Each row can also hold a nested MyListView of pictures, driven by an
 * AdapterTripDetailsImg built from the day's comma-separated IMG string.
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
import com.bravavan.haha.response.TripDetailsResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.MyListView;

import java.util.List;

public class AdapterTripDetails extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<TripDetailsResponse> list;

    /**
     * Position of the single expanded row; it starts at 0, so the first day is open at first.
     */
    private int selectItem = 0;
    private void setSelectItem(final int selectItem) {
        this.selectItem = selectItem;
        // notifyDataSetChanged makes the list call getView again, so the old row collapses and the
        // tapped one opens.
        notifyDataSetChanged();
    }

    public AdapterTripDetails(Context context, List<TripDetailsResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public TripDetailsResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_trip_details, null);
            holder = new ViewHolder();
            holder.llayoutClick = (LinearLayout) view.findViewById(R.id.llayout_adapter_trip_details);
            holder.llayoutGone = (LinearLayout) view.findViewById(R.id.llayout_adapter_trip_details_gone);
            holder.tvDay = (TextView) view.findViewById(R.id.tv_adapter_trip_details_day);
            holder.tvStartEnd = (TextView) view.findViewById(R.id.tv_adapter_trip_details_startend);
            holder.tvJiaoT = (TextView) view.findViewById(R.id.tv_adapter_trip_details_jiaotong);
            holder.tvZhuS = (TextView) view.findViewById(R.id.tv_adapter_trip_details_zhusu);
            holder.tvCanY = (TextView) view.findViewById(R.id.tv_adapter_trip_details_canyin);
            holder.tvInfo = (TextView) view.findViewById(R.id.tv_adapter_trip_details_info);
            holder.myListView = (MyListView) view.findViewById(R.id.mlv_adapter_trip_details_pics);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (list != null) {
            TripDetailsResponse data = getItem(position);
            // The day label counts from 1, e.g. position 0 shows "D1".
            holder.tvDay.setText("D" + (position + 1));
            holder.tvStartEnd.setText(data.ADDRESS + "—" + data.GOADDRESS);
            // Each optional field (traffic, lodging, meals, description) is hidden when empty and
            // shown with its label otherwise; both branches set visibility because rows are
            // recycled.
            if (Utils.isEmpty(data.TRAFFIC)) {
                holder.tvJiaoT.setVisibility(View.GONE);
            } else {
                holder.tvJiaoT.setVisibility(View.VISIBLE);
                holder.tvJiaoT.setText("交通：" + data.TRAFFIC);
            }
            if (Utils.isEmpty(data.DATION)) {
                holder.tvZhuS.setVisibility(View.GONE);
            } else {
                holder.tvZhuS.setVisibility(View.VISIBLE);
                holder.tvZhuS.setText("住宿：" + data.DATION);
            }
            if (Utils.isEmpty(data.EAT)) {
                holder.tvCanY.setVisibility(View.GONE);
            } else {
                holder.tvCanY.setVisibility(View.VISIBLE);
                holder.tvCanY.setText("餐饮：" + data.EAT);
            }
            if (Utils.isEmpty(data.CONTENT)) {
                holder.tvInfo.setVisibility(View.GONE);
            } else {
                holder.tvInfo.setVisibility(View.VISIBLE);
                holder.tvInfo.setText(data.CONTENT);
            }
            if (!Utils.isEmpty(data.IMG)) {
                holder.myListView.setVisibility(View.VISIBLE);
                // A new image adapter is built on every bind; e.g. IMG "a.jpg,b.jpg" gives two
                // picture rows.
                holder.myListView.setAdapter(new AdapterTripDetailsImg(context, data.IMG.split(",")));
            } else {
                holder.myListView.setVisibility(View.GONE);
            }

            // Only the row whose position equals selectItem shows its detail section.
            holder.llayoutGone.setVisibility(selectItem == position ? View.VISIBLE : View.GONE);
            // position is final so the listener can capture it; tapping a row that is already open
            // keeps it open.
            holder.llayoutClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectItem(position);
                }
            });
        }
        return view;
    }

    class ViewHolder {
        LinearLayout llayoutClick;
        LinearLayout llayoutGone;
        TextView tvDay;
        TextView tvStartEnd;
        TextView tvJiaoT;
        TextView tvZhuS;
        TextView tvCanY;
        TextView tvInfo;
        MyListView myListView;
    }
}
