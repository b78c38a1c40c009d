/*
 * Shows GetCityResponse entries as single-line rows holding their NAME field. The constructor
 * keeps the caller's list itself, so when the caller changes that list and calls
 * notifyDataSetChanged, the rows follow.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.GetCityResponse;

import java.util.List;

/**
 * 省、市、区列表
 */
public class AdapterArea extends BaseAdapter {

    private LayoutInflater inflater;
    private List<GetCityResponse> list;

    public AdapterArea(Context context, List<GetCityResponse> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the adapter can be set before the data has arrived.
        return list == null ? 0 : list.size();
    }

    @Override
    public GetCityResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A recycled row is reused as it is; only its name text is rewritten on each bind,
            // which is enough because the row shows nothing else.
            view = inflater.inflate(R.layout.adapter_area, null);
        }
        ((TextView) view.findViewById(R.id.tv_adapter_area_name)).setText(getItem(position).NAME);
        return view;
    }
}
