/*
 * Lists cumulative sales: the buyer's avatar and name, the time, and the adult and child counts.
 * Each bind rewrites every field, so a recycled row shows only its current item, and a null list
 * gives zero rows.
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
import com.bravavan.haha.response.SaleResponse;
import com.bravavan.haha.tools.Utils;

import java.util.List;

/**
 * 累计销售：谁在什么时候买了几个成人、几个儿童。
 */
public class AdapterSale extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<SaleResponse> list;

    public AdapterSale(Context context, List<SaleResponse> list) {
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
            view = inflater.inflate(R.layout.adapter_sale, parent, false);
        }
        SaleResponse data = getItem(position);
        // HEADIMG is passed to Utils.showImage with default_head as the placeholder resource. The
        // name shows NICKNAME unless Utils.isEmpty says it is empty, and then falls back to
        // CONTACTNAME. PERSONNUMBER 2 and KIDSNUMBER 1 give "成人2  儿童1".
        Utils.showImage(context, data.HEADIMG, R.drawable.default_head, (ImageView) view.findViewById(R.id.iv_adapter_sale_head));
        ((TextView) view.findViewById(R.id.tv_adapter_sale_name)).setText(Utils.isEmpty(data.NICKNAME) ? data.CONTACTNAME : data.NICKNAME);
        ((TextView) view.findViewById(R.id.tv_adapter_sale_time)).setText(data.CREATETIME);
        ((TextView) view.findViewById(R.id.tv_adapter_sale_num)).setText("成人" + data.PERSONNUMBER + "  儿童" + data.KIDSNUMBER);
        return view;
    }
}
