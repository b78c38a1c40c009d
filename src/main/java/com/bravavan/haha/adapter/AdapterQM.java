/*
 * Lists ticket codes with a "券码：" prefix and a status label. The status code is turned into text
 * by the static getStatus, which AdapterQMSelect also calls, so both lists label codes the same
 * way. Rows use a ViewHolder kept in the view's tag.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.QMResponse;

import java.util.List;

/**
 * 券码 适配器
 */
public class AdapterQM extends BaseAdapter {
	private LayoutInflater inflater;
	private List<QMResponse> list;

	public AdapterQM(Context context, List<QMResponse> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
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
			convertView = inflater.inflate(R.layout.adapter_qm, null);
			holder = new ViewHolder();
			holder.tvCode = (TextView) convertView.findViewById(R.id.tv_adapter_qm_code);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_adapter_qm_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QMResponse data = getItem(position);
		// For example, CODE "123" shows as "券码：123".
		holder.tvCode.setText("券码：" + data.CODE);
		holder.tvStatus.setText(getStatus(data.STATUS));
		return convertView;
	}

	// 0:未取 10:已取 20:已申请退款 30:已核销
	static String getStatus(int status) {
		switch (status) {
			case 0:
				return "未使用";
			case 10:
				return "已取票";
			case 20:
				return "已申请退款";
			case 30:
				return "已核销";
			default:
				return "";
		}
	}

	class ViewHolder {
		TextView tvCode, tvStatus;
	}
}
