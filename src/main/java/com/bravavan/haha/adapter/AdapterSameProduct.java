/*
 * Fills list rows with same-type products: cover image, title, departure date, sign-up count and
 * price. Rows reuse their child views through a ViewHolder stored in each view's tag, and getCount
 * returns 0 for a null list.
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
 * 同类产品
 */
public class AdapterSameProduct extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ProductResponse> list;

    public AdapterSameProduct(Context context, List<ProductResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        Utils.getScreenWidth(context);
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means a fresh row, so the layout is inflated and its children cached in a
        // ViewHolder set as the tag; a recycled row gets the holder back from its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_same_product, null);
            holder = new ViewHolder();
            holder.ivHead = (ImageView) view.findViewById(R.id.iv_adapter_same_product_head);
            holder.tvTitle = (TextView) view.findViewById(R.id.tv_adapter_same_product_title);
            holder.tvDate = (TextView) view.findViewById(R.id.tv_adapter_same_product_date);
            holder.tvNum = (TextView) view.findViewById(R.id.tv_adapter_same_product_num);
            holder.ivUnit = (ImageView) view.findViewById(R.id.iv_adapter_same_product_unit);
            holder.tvPrice = (TextView) view.findViewById(R.id.tv_adapter_same_product_price);
            holder.tvStart = (TextView) view.findViewById(R.id.tv_adapter_same_product_start);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (list != null) {
            ProductResponse data = getItem(position);
            // IMGS is passed whole to showImage, with no_pic as the fallback drawable.
            Utils.showImage(context, data.IMGS, R.drawable.no_pic, holder.ivHead);
            holder.tvTitle.setText(data.TITLE);
            holder.tvDate.setText("出发时间：" + data.TRIPSTARTDATE);
            holder.tvNum.setText("累计" + data.NUMBER + "人报名");
            // With no price, the placeholder "暂无价格" is shown and the unit icon and start label are
            // hidden; both branches set visibility because a recycled row may still carry the
            // other state.
            if (Utils.isEmpty(data.PRICE)) {
                holder.tvPrice.setText("暂无价格");
                holder.ivUnit.setVisibility(View.GONE);
                holder.tvStart.setVisibility(View.GONE);
            } else {
                // A price without a decimal point gets ".0" appended, e.g. "199" shows as "199.0",
                // while "199.5" is shown unchanged.
                holder.tvPrice.setText(data.PRICE.contains(".") ? data.PRICE : (data.PRICE + ".0"));
                holder.ivUnit.setVisibility(View.VISIBLE);
                holder.tvStart.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    class ViewHolder {
        ImageView ivHead;//头像
        TextView tvTitle;
        TextView tvDate;
        TextView tvNum;
        ImageView ivUnit;
        TextView tvPrice;
        TextView tvStart;
    }
}
