/*
 * Lists orders for invoicing, each row with a checkbox, and keeps the chosen orders in
 * orderSelectedList, which callers read directly. Checking, unchecking, select-all and any redraw
 * that drops unlisted orders each report the current selection through OnCountListener. Rows
 * change the selection only through the checkbox listener; tapping a row toggles its checkbox so
 * the same listener runs.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.OrderResponse;

import java.util.ArrayList;
import java.util.List;

public class AdapterFaPiaoOrder extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<OrderResponse> list;

	/**
	 * Holds the same order objects as the list; membership is tested with contains and remove, so
	 * OrderResponse equality decides which rows show as checked.
	 */
	public List<OrderResponse> orderSelectedList;

	/**
	 * Records the value last passed to setSelectAll.
	 */
	public boolean selectAll = false;

	public AdapterFaPiaoOrder(Context context, List<OrderResponse> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		orderSelectedList = new ArrayList<OrderResponse>();
	}

	private OnCountListener onCountListener;

	public void setOnCountListener(OnCountListener onCountListener) {
		this.onCountListener = onCountListener;
	}

	/**
	 * Selects every order of the list, or none, and redraws. Each checkbox change then updates
	 * orderSelectedList.
	 */
	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
		orderSelectedList.clear();
		if (selectAll) {
			orderSelectedList.addAll(list);
		}
		if (onCountListener != null) {
			// The listener hears the new selection before the redraw; the redraw's retainAll then
			// finds nothing to drop after a select-all, so no second report follows.
			onCountListener.onGetCount(orderSelectedList);
		}
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// orders no longer listed (a reload brings new ones) leave the selection
		if (orderSelectedList.retainAll(list) && onCountListener != null) {
			onCountListener.onGetCount(orderSelectedList);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (list == null ? 0 : list.size());
	}

	@Override
	public OrderResponse getItem(int position) {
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
			convertView = inflater.inflate(R.layout.adapter_fapiao_order, null);
			holder = new ViewHolder();
			holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_adapter_fapiao_select);
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.tv_adapter_fapiao_date);
			holder.tvProduct = (TextView) convertView
					.findViewById(R.id.tv_adapter_fapiao_product);
			holder.tvAmount = (TextView) convertView
					.findViewById(R.id.tv_adapter_fapiao_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			final OrderResponse data = getItem(position);
			holder.tvDate.setText(data.TRIPSTARTDATE);
			holder.tvProduct.setText(data.TITLE);
			holder.tvAmount.setText(String.valueOf(data.AMOUNT));
			// Each bind shows whether the row's order is selected. A recycled row still holds the
			// listener of the order it showed before, so that is detached first.
			holder.cbSelect.setOnCheckedChangeListener(null);
			// The box is set while no listener is attached, so showing a row never adds or removes
			// an order.
			holder.cbSelect.setChecked(orderSelectedList.contains(data));
			holder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						// Only taps on the box or the row reach here, so each check adds the order
						// once and each uncheck removes one equal entry.
						orderSelectedList.add(data);
					}else{
						orderSelectedList.remove(data);
					}
					if (onCountListener != null) {
						onCountListener.onGetCount(orderSelectedList);
					}
				}
			});
			// A final copy lets the click listener reach this row's checkbox; toggling it runs the
			// checkbox listener, so the selection and the reported count stay in step.
			final ViewHolder itemHolder = holder;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itemHolder.cbSelect.setChecked(!itemHolder.cbSelect.isChecked());
				}
			});
		}
		return convertView;
	}

	class ViewHolder {

		CheckBox cbSelect;
		TextView tvDate;
		TextView tvProduct;
		TextView tvAmount;
	}

	public interface OnCountListener {
		/**
		 * Receives orderSelectedList itself, not a copy, so any change the receiver makes changes
		 * the adapter's selection.
		 */
		void onGetCount(List<OrderResponse> orders);
	}

}
