/*
 * Shows a profile's labels from a plain String array, one text per row. A null array gives zero
 * rows, and getItem indexes the array directly.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.haha.R;

/**
 * 个人资料里的标签
 */
public class AdapterLable extends BaseAdapter {

    private LayoutInflater inflater;
    private String[] lables;

    public AdapterLable(Context context, String[] lables) {
        inflater = LayoutInflater.from(context);
        this.lables = lables;
    }

    @Override
    public int getCount() {
        return lables == null ? 0 : lables.length;
    }

    @Override
    public String getItem(int position) {
        return lables[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_lable, null);
        }
        ((TextView) view.findViewById(R.id.tv_adapter_lable_name)).setText(getItem(position));
        return view;
    }
}
