/*
 * Lists dinner packages with picture, title and a starting price. The type given at construction
 * fixes which price field is shown for every row. Child views are found once per inflated row and
 * kept in a ViewHolder stored as the view's tag.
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
import com.bravavan.haha.response.DinnerResponse;
import com.bravavan.haha.tools.Utils;

import java.util.List;

/**
 * 选择套餐：type 0 直接购买显示最低价，1 拼团显示拼团价。
 */
public class AdapterDinner extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<DinnerResponse> list;
    /**
     * 0 means direct purchase and shows MINPRICE; any other value shows GROUPPRICE.
     */
    private int type;

    public AdapterDinner(Context context, List<DinnerResponse> list, int type) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public DinnerResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // On first inflation the child views are looked up once and cached in the tag. Recycled
        // views take them from the tag, so binding does no findViewById calls.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_dinner, parent, false);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) view.findViewById(R.id.iv_adapter_dinner_pic);
            holder.tvTitle = (TextView) view.findViewById(R.id.tv_adapter_dinner_title);
            holder.tvPrice = (TextView) view.findViewById(R.id.tv_adapter_dinner_price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        DinnerResponse data = getItem(position);
        // PIMG is handed to Utils.showImage along with no_pic_fang as the placeholder resource.
        Utils.showImage(context, data.PIMG, R.drawable.no_pic_fang, holder.ivPic);
        holder.tvTitle.setText(data.TITLE);
        // With type 0 and MINPRICE 199, the text becomes "￥199起"; with type 1 the same format uses
        // GROUPPRICE.
        holder.tvPrice.setText("￥" + (type == 0 ? data.MINPRICE : data.GROUPPRICE) + "起");
        return view;
    }

    class ViewHolder {
        ImageView ivPic;
        TextView tvTitle;
        TextView tvPrice;
    }
}
