/*
 * Offers card denominations as a single-choice list of checkboxes and pushes the resulting totals
 * into CardBuyActivity.instance. isSelected maps each row position to its checked state. A click
 * on an unchosen row clears every entry, marks that row, and stores its MONEY in result and its
 * DENOMINATION in resultMZ. Both values are then multiplied by the activity's num and written to
 * the total and amount-due views, and the list is redrawn so every checkbox matches the map.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.bravavan.haha.R;
import com.bravavan.haha.mine.CardBuyActivity;
import com.bravavan.haha.response.CardSelectResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterCardSelect extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CardSelectResponse> list;
	public double result = 0;// 选中的额度--订单金额
	public double resultMZ = 0;// 选中的面值
	/**
	 * Entries are created only in the constructor, one per position of the list at that time, so
	 * the list must be non-null then; a position added later has no entry, and the lookups in
	 * getView would fail unboxing null.
	 */
	public Map<Integer, Boolean> isSelected;

	public AdapterCardSelect(Context context, List<CardSelectResponse> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		isSelected = new HashMap<Integer, Boolean>();
		// 为每一项设置默认值false
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return (list == null ? 0 : list.size());
	}

	@Override
	public CardSelectResponse getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_card_select, null);
			holder = new ViewHolder();
			holder.radioButton = (CheckBox) convertView
					.findViewById(R.id.cb_adapter_classic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			final CardSelectResponse data = getItem(position);
			holder.radioButton.setText(String.valueOf(data.DENOMINATION));
			holder.radioButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// 重置，确保最多只有一项被选中
					if (isSelected.get(position)) {
						holder.radioButton.setChecked(true);
					} else if (isSelected.get(position)
							|| holder.radioButton.isChecked()) {
						CardBuyActivity.instance.etPrice.setText("");
						for (Integer p : isSelected.keySet()) {
							isSelected.put(p, false);
						}
						// Every entry was just set to false, so this always stores true for the
						// clicked row.
						isSelected.put(position, !isSelected.get(position));
						// Example: MONEY 95, DENOMINATION 100 and num 2 show a total of 200.0 and
						// an amount due of 190.0.
						result = ((CheckBox) v).isChecked() ? data.MONEY : 0;
						resultMZ = ((CheckBox) v).isChecked() ? data.DENOMINATION
								: 0;
						CardBuyActivity.instance.tvTotal
						.setText("合计：￥" + resultMZ * CardBuyActivity.instance.num);
				CardBuyActivity.instance.tvNeedPay.setText("需付款：￥"
						+ result * CardBuyActivity.instance.num);
						// Redrawing is needed so rows that were checked before are unchecked to
						// match the cleared map.
						AdapterCardSelect.this.notifyDataSetChanged();
					}
				}
			});

			// setChecked does not call the click listener, so restoring the state here does not
			// recompute any totals.
			holder.radioButton.setChecked(isSelected.get(position));
		}
		return convertView;
	}

	class ViewHolder {
		CheckBox radioButton;
	}

}
