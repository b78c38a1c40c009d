/*
 * Shows refund orders in the shared order row layout: product picture, refund status, amount,
 * title, and a time and quantity line whose wording depends on the order type. The two action
 * buttons that the layout provides are hidden on every bind. Rows reuse a ViewHolder kept in the
 * view tag.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.TKOrderResponse;
import com.bravavan.haha.tools.Utils;

import java.util.List;

public class AdapterTKOrder extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<TKOrderResponse> list;

    /**
     * Status labels indexed by the numeric REFUNDSTATUS: 0 申请中 (applying), 1 审核同意 (approved), 2
     * 审核驳回 (rejected), 3 已退款 (refunded).
     */
    private String[] statusTexts = {"申请中", "审核同意", "审核驳回", "已退款"};

    public AdapterTKOrder(Context context, List<TKOrderResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public TKOrderResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_order, null);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) view.findViewById(R.id.iv_adapter_order_pic);
            holder.tvStatus = (TextView) view.findViewById(R.id.tv_adapter_order_status);
            holder.tvAmount = (TextView) view.findViewById(R.id.tv_adapter_order_amount);
            holder.tvTitle = (TextView) view.findViewById(R.id.tv_adapter_order_title);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_adapter_order_time);
            holder.tvNum = (TextView) view.findViewById(R.id.tv_adapter_order_num);
            holder.btnOne = (Button) view.findViewById(R.id.btn_adapter_order_one);
            holder.btnTwo = (Button) view.findViewById(R.id.btn_adapter_order_two);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (list != null) {
            TKOrderResponse data = getItem(position);
            Utils.showImage(context, data.IMGS, R.drawable.no_pic_fang, holder.ivPic);
            // REFUNDSTATUS is parsed as an integer and used as the array index, so it must be "0"
            // to "3"; e.g. "3" shows "已退款", while a non-numeric or out-of-range value throws.
            holder.tvStatus.setText(statusTexts[Integer.valueOf(data.REFUNDSTATUS)]);
            holder.tvAmount.setText("￥" + data.AMOUNT);
            holder.tvTitle.setText(data.TITLE);
            // TYPETO 0 labels the row as an activity with a head count (NUMBER, "人"); any other
            // value labels it as a purchase with a ticket count (ORDERNUM, "张").
            if (data.TYPETO == 0) {
                // An empty CREATETIME leaves only the label, e.g. "活动时间：".
                holder.tvTime.setText("活动时间："+(Utils.isEmpty(data.CREATETIME) ? "" : data.CREATETIME));
                holder.tvNum.setText("活动人数：" + data.NUMBER + "人");
            } else {
                holder.tvTime.setText("购买时间："+(Utils.isEmpty(data.CREATETIME) ? "" : data.CREATETIME));
                holder.tvNum.setText("数量：" + data.ORDERNUM + "张");
            }
            // Both buttons are hidden on each bind, including rows recycled from elsewhere.
            holder.btnOne.setVisibility(View.GONE);
            holder.btnTwo.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHolder {
        ImageView ivPic;
        TextView tvStatus;
        TextView tvAmount;
        TextView tvTitle;
        TextView tvTime;
        TextView tvNum;
        Button btnOne;
        Button btnTwo;
    }
}
