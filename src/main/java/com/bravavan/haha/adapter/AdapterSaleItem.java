/*
 * Shows only the buyers' avatars on the product detail page, one image per SaleResponse. It uses
 * the same SaleResponse data as the full sales list but shows no name, time or counts. A null list
 * yields zero items.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.SaleResponse;
import com.bravavan.haha.tools.Utils;

import java.util.List;

/**
 * 产品详情里的购买者头像。
 */
public class AdapterSaleItem extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<SaleResponse> list;

    public AdapterSaleItem(Context context, List<SaleResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public SaleResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_sale_item, parent, false);
        }
        // HEADIMG goes to Utils.showImage with default_head as the placeholder resource. The image
        // is reloaded on every bind, so a recycled cell does not keep the previous buyer's avatar.
        Utils.showImage(context, getItem(position).HEADIMG, R.drawable.default_head, (ImageView) view.findViewById(R.id.iv_adapter_sale_item_head));
        return view;
    }
}
