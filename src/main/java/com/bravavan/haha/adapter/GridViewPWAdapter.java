/*
 * Fills one page of a paged grid in the product category popup. Each instance holds the full
 * product list but shows only the slice that starts at curIndex*pageSize. getCount, getItem,
 * getItemId and getView all find their item by adding that offset to the position. Each cell shows
 * the first image, title, first tag, price and sign-up count.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.ProductResponse;
import com.bravavan.haha.tools.Utils;

import java.util.List;

/**
 * 产品分类弹框中的适配器
 */
public class GridViewPWAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ProductResponse> mDatas;
    private int pageSize; //每一页显示的条目数
    private int curIndex; //当前的页面索引
    private LinearLayout.LayoutParams layoutParams;

    public GridViewPWAdapter(Context context, List<ProductResponse> mDatas,int curIndex, int pageSize) {
        int width = Utils.getScreenWidth(context);
        // Image cells are half the screen width wide and a quarter of it high, e.g. 540 by 270 on
        // a 1080 px screen.
        layoutParams = new LinearLayout.LayoutParams(width / 2, width / 4);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.curIndex = curIndex;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount() {
        // Full pages show pageSize items and the last page shows the remainder; e.g. 10 items with
        // pageSize 8 give 8 on page 0 and 10 − 8 = 2 on page 1.
        return (mDatas.size() > (curIndex + 1) * pageSize) ? pageSize : (mDatas.size() - curIndex * pageSize);
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(curIndex * pageSize + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index into the full list, not the position on this page.
        return curIndex * pageSize + position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_pw, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivPic = (ImageView) view.findViewById(R.id.iv_adapter_pw_pic);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tv_adapter_pw_name);
            viewHolder.tvLabel = (TextView) view.findViewById(R.id.tv_adapter_pw_label);
            viewHolder.tvPrice = (TextView) view.findViewById(R.id.tv_adapter_pw_price);
            viewHolder.tvNum = (TextView) view.findViewById(R.id.tv_adapter_pw_num);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Uses the same offset as getItem, e.g. position 1 on page 1 with pageSize 8 reads item 9.
        int pos = position + curIndex * pageSize;
        ProductResponse data = mDatas.get(pos);

        if (!Utils.isEmpty(data.IMGS)) {
            // Only the first of the comma-separated image URLs is shown.
            Utils.showImage(context, data.IMGS.split(",")[0], R.drawable.no_pic, viewHolder.ivPic);
        } else {
            viewHolder.ivPic.setImageResource(R.drawable.no_pic);
        }
        viewHolder.ivPic.setLayoutParams(layoutParams);
        viewHolder.tvName.setText(data.TITLE);
        // The label shows the text before the first space of TAGS, and is empty when TAGS has
        // no space.
        if (!Utils.isEmpty(data.TAGS) && data.TAGS.contains(" ")) {
            viewHolder.tvLabel.setText(data.TAGS.split(" ")[0]);
        } else {
            viewHolder.tvLabel.setText("");
        }
        // An empty MONEY shows "暂无价格"; otherwise "￥" is prefixed and ".0" is added when there is
        // no decimal point, e.g. "99" shows "￥99.0".
        viewHolder.tvPrice.setText(Utils.isEmpty(data.MONEY) ? "暂无价格" : ("￥" + (data.MONEY.contains(".") ? data.MONEY : (data.MONEY + ".0"))));
        // An empty SALECOUNT is shown as 0.
        viewHolder.tvNum.setText("已有" + (Utils.isEmpty(data.SALECOUNT) ? "0" : data.SALECOUNT) + "人报名");
        return view;
    }

    static class ViewHolder {
        ImageView ivPic;//图片
        TextView tvName;//名字
        TextView tvLabel;//标签
        TextView tvPrice;//价格
        TextView tvNum;//多少人
    }
}
