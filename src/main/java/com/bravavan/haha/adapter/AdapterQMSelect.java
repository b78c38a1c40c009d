/*
 * Lists ticket codes as checkboxes so some can be picked for a refund. The picked QMResponse
 * objects collect in the public qmSelectedList, which callers read. A box can be ticked only after
 * setShowCb(true), and then only for a code whose STATUS is 0. The checked state is rebuilt from
 * qmSelectedList on every bind.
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
import com.bravavan.haha.response.QMResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择退款券码 适配器：只有未使用的券码可以勾选
 */
public class AdapterQMSelect extends BaseAdapter {
	private LayoutInflater inflater;
	private List<QMResponse> list;
	/**
	 * Starts false, so every checkbox is disabled until setShowCb(true) is called.
	 */
	private boolean showCb = false;
	/**
	 * Holds the objects themselves; contains and remove rely on QMResponse's equals.
	 */
	public List<QMResponse> qmSelectedList;

	public AdapterQMSelect(Context context, List<QMResponse> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		qmSelectedList = new ArrayList<QMResponse>();
	}

	/**
	 * The redraw re-runs the enabled check on every visible row, so the switch takes effect at
	 * once.
	 */
	public void setShowCb(boolean show) {
		showCb = show;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public QMResponse getItem(int position) {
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
			convertView = inflater.inflate(R.layout.adapter_qm_select, null);
			holder = new ViewHolder();
			holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_adapter_qm_select);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_adapter_qm_select_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final QMResponse data = getItem(position);
		holder.cbSelect.setText("券码：" + data.CODE);
		holder.tvStatus.setText(AdapterQM.getStatus(data.STATUS));
		// The old listener is removed before setChecked. On a recycled view it still refers to the
		// previous row's data, and setChecked would fire it and add or remove the wrong item.
		holder.cbSelect.setOnCheckedChangeListener(null);
		holder.cbSelect.setChecked(qmSelectedList.contains(data));
		// A box is enabled only when showCb is true and STATUS is 0, so a code with status 10
		// stays locked. Its checked state is still shown while it is disabled.
		holder.cbSelect.setEnabled(showCb && data.STATUS == 0);
		holder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					qmSelectedList.add(data);
				} else {
					qmSelectedList.remove(data);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		CheckBox cbSelect;
		TextView tvStatus;
	}
}
