/*
 * Lists gift card orders, showing for each row the order code, creation time, face value and
 * price, quantity and amount paid. Each row's button is labelled by ORDERSTATUS and opens
 * CreateCardOrderActivity with the row's ORDERCODE passed under the key "oid".
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.mine.CreateCardOrderActivity;
import com.bravavan.haha.response.CreateCardOrderResponse;

import java.util.List;

public class AdapterCardOrder extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CreateCardOrderResponse> list;

	public AdapterCardOrder(Context context, List<CreateCardOrderResponse> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return (list == null ? 0 : list.size());
	}

	@Override
	public CreateCardOrderResponse getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.adapter_card_order, null);
			holder = new ViewHolder();
			holder.tvNum = (TextView) convertView
					.findViewById(R.id.tv_adapter_card_order_num);
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.tv_adapter_card_order_date);
			holder.tvInfo = (TextView) convertView
					.findViewById(R.id.tv_adapter_card_order_info);
			holder.tvCount = (TextView) convertView
					.findViewById(R.id.tv_adapter_card_order_count);
			holder.tvTotal = (TextView) convertView
					.findViewById(R.id.tv_adapter_card_order_total);
			holder.btnSubmit = (Button) convertView
					.findViewById(R.id.btn_adapter_card_order_submit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			final CreateCardOrderResponse data = getItem(position);
			holder.tvNum.setText(data.ORDERCODE);
			holder.tvDate.setText(data.CREATETIME);
			// MONEY is shown as the face value and MONEYTO as the price, on two lines.
			holder.tvInfo.setText("礼品卡 面值￥"+data.MONEY+"\n价格：￥"+data.MONEYTO);
			holder.tvCount.setText("数量：x"+ data.ORDERNUM);
			holder.tvTotal.setText("共"+ data.ORDERNUM +"件商品 实付款：￥" + data.ACTUAL_MONEY);
			// Only statuses 0 and 1 set a label; for any other status the button keeps whatever
			// text the layout or a recycled row left on it.
			if(data.ORDERSTATUS == 0){
                holder.btnSubmit.setText("立即付款");
			}else if(data.ORDERSTATUS == 1){
                holder.btnSubmit.setText("再次购买");
			}
			// The same action is bound for both labels; a new listener replaces the one from the
			// recycled row, so a click always opens this row's order.
			holder.btnSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    // The order code travels as the "oid" string extra; the target screen receives
                    // nothing else from this row.
                    context.startActivity(new Intent(context, CreateCardOrderActivity.class)
                            .putExtra("oid", data.ORDERCODE));
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvNum;
		TextView tvDate;
		TextView tvInfo;
		TextView tvCount;
		TextView tvTotal;
		Button btnSubmit;
	}

}
