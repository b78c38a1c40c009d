/*
 * Shows similar products as tiles, each with a picture and a two-line text of title and starting
 * price. The constructor builds one square layout of half the screen width, which is applied to
 * every tile's picture. Child views are cached in a ViewHolder tag, so recycled tiles are only
 * rebound.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.ProductResponse;
import com.bravavan.haha.tools.Utils;

import java.util.List;

/**
 * 类似产品
 */
public class AdapterLeiSi extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<ProductResponse> list;
    private RelativeLayout.LayoutParams layoutParams;

    public AdapterLeiSi(Context context, List<ProductResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        int screenWidth = Utils.getScreenWidth(context);
        // On a 1080px screen, each picture is 540 by 540px.
        layoutParams = new RelativeLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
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
            convertView = inflater.inflate(R.layout.adapter_leisi, null);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_adapter_leisi_pic);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_adapter_leisi_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This is applied before the list check, so the picture is sized even for a row bound
        // without data.
        holder.ivPic.setLayoutParams(layoutParams);
        if (list != null) {
            ProductResponse data = getItem(position);
            // IMGS is handed over whole, with no_pic as the fallback drawable.
            Utils.showImage(context, data.IMGS, R.drawable.no_pic, holder.ivPic);
            // PRICE "120" gives the title, a line break, then "价格：￥120.0起". A decimal price is
            // kept as is, and an empty one shows 暂无价格.
            holder.tvInfo.setText(data.TITLE + "\n" + (Utils.isEmpty(data.PRICE) ? "暂无价格" : "价格：￥" + (data.PRICE.contains(".") ? data.PRICE : data.PRICE + ".0") + "起"));
        }
        return convertView;
    }


    class ViewHolder {
        ImageView ivPic;
        TextView tvInfo;
    }
}
