/*
 * Shows the people taking part in an order, one row per Person. Each row has two text views:
 * tvInfo1 holds the name with an adult or child label and the sex, and tvInfo2 holds the birth
 * date and an identity document number. getView reuses rows through a ViewHolder tag and fills
 * them on every bind.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.Person;
import com.bravavan.haha.tools.Utils;

import java.util.List;

/**
 * 功能描述：订单详情参与人员 适配器
 */
public class AdapterOrderDetailsPerson extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Person> list;

	public AdapterOrderDetailsPerson(Context context, List<Person> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Person getItem(int position) {
		// Returns null when the list is null. getView only calls this when the list is non-null.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.adapter_order_details_person, null);
			holder = new ViewHolder();
			holder.tvInfo1 = (TextView) convertView
					.findViewById(R.id.tv_adapter_order_details_person_info1);
			holder.tvInfo2 = (TextView) convertView
					.findViewById(R.id.tv_adapter_order_details_person_info2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (null != list) {
			Person data = getItem(position);
			
			// An age over 17 counts as adult, so 18 reads 成人 and 17 reads 儿童. If the age or sex
			// lookup throws, the error is logged, tvInfo1 shows the name alone and tvInfo2 is still
			// filled.
			try {
				holder.tvInfo1.setText(data.NAME + "\n"
						+ (Utils.getCurrentAgeByBirthdate(data.BIRTHDAY) > 17 ? "成人"
								: "儿童") + " | "
						+ Utils.getSex(data.SEX));
			} catch (Exception e) {
				e.printStackTrace();
				holder.tvInfo1.setText(data.NAME);
			}

			// Uses the ID card number when IDCARD is non-empty, and otherwise shows POSSPORT under
			// the passport or other document label. BIRTHDAY is shown as given, without parsing.
			holder.tvInfo2.setText("出生日期："
					+ data.BIRTHDAY
					+ "\n"
					+ (!Utils.isEmpty(data.IDCARD) ? "身份证：" + data.IDCARD
							: "护照/其他证件：" + data.POSSPORT));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvInfo1, tvInfo2;
	}
}
