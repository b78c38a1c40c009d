/*
 * Fills home page product cards with a title, description, current and original price, sales
 * count, location field, tag chips, a cover picture and a status badge. The constructor builds one
 * picture layout, half the screen width tall with 10dp side margins, and getView applies that same
 * object to every card. Child views are cached in a ViewHolder stored as the row tag. Every
 * optional view is set to visible or gone on each bind, so recycled cards carry over no state.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.ProductResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.LineBreakLayout;

import java.util.List;

/**
 * 首页
 */
public class AdapterHomeProject extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<ProductResponse> list;
    /**
     * A single layout shared by every card's cover, built once from the screen width.
     */
    private FrameLayout.LayoutParams layoutParams;

    public AdapterHomeProject(Context context, List<ProductResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;

        int screenWidth = Utils.getScreenWidth(context);
        // On a 1080px wide screen, the cover spans the full width minus the margins and is 540px
        // tall.
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / 2);
        layoutParams.leftMargin = Utils.dp2px(context, 10);
        layoutParams.rightMargin = Utils.dp2px(context, 10);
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
            convertView = inflater.inflate(R.layout.adapter_home_project, null);
            holder = new ViewHolder();
            holder.ivTop = (ImageView) convertView.findViewById(R.id.iv_adapter_home_project_top);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_adapter_home_project_pic);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_home_project_name);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_home_project_info);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_adapter_home_project_price);
            holder.tvOldPrice = (TextView) convertView.findViewById(R.id.tv_adapter_home_project_old_price);
            holder.tvTeam = (TextView) convertView.findViewById(R.id.tv_adapter_home_project_team);
            holder.tvField = (TextView) convertView.findViewById(R.id.tv_adapter_home_project_field);
            holder.mgvLable = (LineBreakLayout) convertView.findViewById(R.id.mgv_adapter_home_project_lable);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (list != null) {
            final ProductResponse data = getItem(position);
            holder.tvTitle.setText(data.TITLE);
            holder.tvContent.setText(data.CONTENT);

            // TYPETO "1" takes MONEY as the price, and any other value takes PRICE. Either way, an
            // empty value shows 暂无价格 and a whole number gets ".0", so "299" becomes "现价：￥299.0"
            // while "299.5" is kept as is.
            if (data.TYPETO.equals("1")) {//取 MONEY 作为现价
                holder.tvPrice.setText(Utils.isEmpty(data.MONEY) ? "暂无价格" : "现价：￥" + (data.MONEY.contains(".") ? data.MONEY : data.MONEY + ".0"));
            } else {
                holder.tvPrice.setText(Utils.isEmpty(data.PRICE) ? "暂无价格" : "现价：￥" + (data.PRICE.contains(".") ? data.PRICE : data.PRICE + ".0"));
            }
            // An empty SALECOUNT shows as "0人出行".
            holder.tvTeam.setText((Utils.isEmpty(data.SALECOUNT) ? "0" : data.SALECOUNT) + "人出行");

            // Replaces the layout params from the inflated XML with the shared half-screen-height
            // ones.
            holder.ivPic.setLayoutParams(layoutParams);

            // Badge precedence is STATUS 2 (off shelf), then STATUS 3 (ended), then a positive
            // TRIPSTARTDATENUM (signing up). The first match is the one shown, and with none there
            // is no badge.
            if (data.STATUS == 2) {//下架
                holder.ivTop.setImageResource(R.drawable.xiajia);
            } else if (data.STATUS == 3) {//结束
                holder.ivTop.setImageResource(R.drawable.yijieshu);
            } else if (data.TRIPSTARTDATENUM > 0) {//报名中
                holder.ivTop.setImageResource(R.drawable.baomingzhong);
            } else {
                // Clearing the badge matters because a recycled card may still show an earlier
                // product's badge.
                holder.ivTop.setImageDrawable(null);
            }

            // Only the first comma-separated URL is loaded, so "a.jpg,b.jpg" shows "a.jpg". With
            // no images, the no_pic placeholder is set directly.
            if (!Utils.isEmpty(data.IMGS)) {
                Utils.showImage(context, data.IMGS.split(",")[0], R.drawable.no_pic, holder.ivPic);
            } else {
                holder.ivPic.setImageResource(R.drawable.no_pic);
            }
            if (Utils.isEmpty(data.TAGS)) {
                holder.mgvLable.setVisibility(View.GONE);
            } else {
                holder.mgvLable.setVisibility(View.VISIBLE);
                // Tags are split on single spaces, so "hot new" becomes two chips.
                holder.mgvLable.setLablesProduct(data.TAGS.split(" "));
            }
            if (Utils.isEmpty(data.FIELD)) {
                holder.tvField.setVisibility(View.GONE);
            } else {
                holder.tvField.setVisibility(View.VISIBLE);
                holder.tvField.setText(data.FIELD);
            }
            // PRIMARYTO 0 hides the original price. Any other value is drawn struck through, for
            // example "原价：￥399".
            if (data.PRIMARYTO == 0) {
                holder.tvOldPrice.setVisibility(View.GONE);
            } else {
                holder.tvOldPrice.setVisibility(View.VISIBLE);
                holder.tvOldPrice.setText("原价：￥" + data.PRIMARYTO);
                holder.tvOldPrice.getPaint().setAntiAlias(true);
                // setFlags replaces the paint flags with exactly strike-through plus
                // anti-aliasing.
                holder.tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }

        }
        return convertView;
    }


    class ViewHolder {
        ImageView ivPic, ivTop;
        TextView tvTitle, tvContent, tvPrice, tvOldPrice, tvTeam, tvField;
        LineBreakLayout mgvLable;
    }
}
