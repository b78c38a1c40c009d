/*
 * Lists goods that can be redeemed with points, showing the first picture, the title and the price
 * in points. Rows use a ViewHolder kept in the view's tag, so child lookups happen only when a row
 * is first inflated.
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
import com.bravavan.haha.response.ProductResponse;
import com.bravavan.haha.tools.Utils;

import java.util.List;

/**
 * 积分兑换的商品
 */
public class AdapterExchange extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<ProductResponse> list;

    public AdapterExchange(Context context, List<ProductResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public ProductResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_exchange, null);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_adapter_exchange_pic);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_exchange_title);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_adapter_exchange_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductResponse data = getItem(position);
        // IMGS is a comma-separated list and only its first entry is shown: "a.jpg,b.jpg" loads
        // "a.jpg". When Utils.isEmpty(IMGS) holds, an empty string is passed and no_pic_fang is
        // the placeholder resource.
        Utils.showImage(context, Utils.isEmpty(data.IMGS) ? "" : data.IMGS.split(",")[0], R.drawable.no_pic_fang, holder.ivPic);
        holder.tvTitle.setText(data.TITLE);
        // PRICE is shown with the 积分 suffix; e.g. PRICE 500 gives "500积分".
        holder.tvPrice.setText(data.PRICE + "积分");
        return convertView;
    }

    class ViewHolder {
        ImageView ivPic;
        TextView tvTitle, tvPrice;
    }
}
