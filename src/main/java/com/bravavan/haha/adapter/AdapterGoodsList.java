/*
 * Shows exchangeable goods as rows with a picture, name, exchanged-versus-stock count, point price
 * and a status badge. Each row is inflated once, and its child views are cached in a ViewHolder
 * kept in the view's tag. Those cached views are rebound whenever the row is recycled. The badge
 * is picked from the exchange count and STATUS.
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
import com.bravavan.haha.response.GoodsResponse;
import com.bravavan.haha.tools.Utils;

import java.util.List;

/**
 * 淘货 上架，下架 展示
 */
public class AdapterGoodsList extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<GoodsResponse> list;

    public AdapterGoodsList(Context context, List<GoodsResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public GoodsResponse getItem(int position) {
        // Returns null for a null list, but getCount reports 0 then, so no position is requested.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_goods_list, null);
            holder = new ViewHolder();
            holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_adapter_goods_list_head);
            holder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_adapter_goods_list_status);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_goods_list_name);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_adapter_goods_list_sale_num);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_adapter_goods_list_price);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (list != null) {
            GoodsResponse goodsResponse = getItem(position);
            // A value with no comma, including an empty one, is passed through whole, with
            // no_pic_fang as the fallback drawable.
            if (!Utils.isEmpty(goodsResponse.IMG) && goodsResponse.IMG.contains(",")) {//若是多个商品图片，就取第一张显示
                Utils.showImage(context, goodsResponse.IMG.split(",")[0], R.drawable.no_pic_fang, holder.ivHead);
            } else {
                Utils.showImage(context, goodsResponse.IMG, R.drawable.no_pic_fang, holder.ivHead);
            }

            holder.tvName.setText(goodsResponse.NAME);
            // The count reads exchanged over total, so CONVERTTO 3 and NUMBER 10 show "已兑换：3/10".
            // The price line for POINT 200 reads "兑换价格：200淘豆".
            holder.tvNum.setText("已兑换：" + goodsResponse.CONVERTTO + "/" + goodsResponse.NUMBER);
            holder.tvPrice.setText("兑换价格：" + goodsResponse.POINT + "淘豆");
            // recycled rows may show another item's badge
            holder.ivStatus.setImageDrawable(null);
            if (goodsResponse.CONVERTTO == goodsResponse.NUMBER) {//已售罄
                holder.ivStatus.setImageResource(R.drawable.duiwan);
            }
            // This check runs after the sold-out test, so an item that is both sold out and off
            // shelf gets the off-shelf badge. For example, CONVERTTO 10, NUMBER 10 and STATUS 0
            // show xiajia.
            if (goodsResponse.STATUS == 0) {//已下架
                holder.ivStatus.setImageResource(R.drawable.xiajia);
            }

        }
        return convertView;
    }


    class ViewHolder {
        ImageView ivHead, ivStatus;
        TextView tvName, tvNum, tvPrice;
    }
}
