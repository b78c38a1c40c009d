/*
 * Lists coupons with their title, expiry date and a status stamp for coupons whose status is not
 * 0. Each row uses one of two layouts chosen by COUPONTYPE: an amount-off coupon with an icon and
 * a minimum spend, or a discount coupon. Font size and icon visibility are set in both branches,
 * so recycled rows never keep the other layout's settings.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.CouponResponse;
import com.bravavan.haha.tools.Utils;

import java.util.List;

public class AdapterCoupon extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CouponResponse> list;
	/**
	 * Indexed by STATUS: 0 has no image and its view is hidden, while 1 and 2 select the stamps; a
	 * STATUS outside 0 to 2 throws ArrayIndexOutOfBoundsException.
	 */
	private int[] pics = {0, R.drawable.yishiyong, R.drawable.yishixiao};

	public AdapterCoupon(Context context, List<CouponResponse> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return (list == null ? 0 : list.size());
	}

	@Override
	public CouponResponse getItem(int position) {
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
			convertView = inflater.inflate(R.layout.adapter_coupon, null);
			holder = new ViewHolder();
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_adapter_coupon_content);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_adapter_coupon_time);
			holder.ivStatus = (ImageView) convertView
					.findViewById(R.id.iv_adapter_coupon_status);
			holder.vStatus = (ImageView) convertView
					.findViewById(R.id.v_adapter_coupon_status);
			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.llayout_adapter_coupon_bg);
			holder.layoutLeft = (LinearLayout) convertView
					.findViewById(R.id.llayout_adapter_coupon_left);
			holder.tvJian = (TextView) convertView
					.findViewById(R.id.tv_adapter_coupon_jian);
			holder.tvMan = (TextView) convertView
					.findViewById(R.id.tv_adapter_coupon_man);
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_adapter_coupon_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			final CouponResponse data = getItem(position);
			holder.tvTime.setText("有效期至：" + data.EXPIRETIME);
			holder.tvContent.setText(data.TITLE);
			// The stamp and the vStatus view are both hidden for STATUS 0 and both shown for any
			// other value.
			holder.ivStatus.setVisibility(data.STATUS == 0 ? View.GONE
					: View.VISIBLE);
			holder.ivStatus.setImageResource(pics[data.STATUS]);
			holder.vStatus.setVisibility(data.STATUS == 0 ? View.GONE
					: View.VISIBLE);

			// Type 0 shows CONDITIONMONEY in the large 40sp text and EXMONEY in the minimum-spend
			// note.
			if(data.COUPONTYPE == 0){
				holder.ivIcon.setVisibility(View.VISIBLE);
				holder.tvJian.setText(Utils.delPointZero(data.CONDITIONMONEY));
				holder.tvJian.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
				holder.tvMan.setText("(满" + Utils.delPointZero(data.EXMONEY) + "可使用)");
			}else {// 折扣券
				holder.ivIcon.setVisibility(View.GONE);
				// DISCOUNT is scaled by 10 before formatting, so 0.9 becomes 9.0 and is then shown
				// with the discount label; the text shrinks to 26sp to fit the longer wording.
				holder.tvJian.setText(Utils.delPointZero(data.DISCOUNT * 10)+"折特惠");
				holder.tvJian.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
				holder.tvMan.setText("(仅适用于特殊活动单品)");
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvContent;
		TextView tvTime;
		ImageView ivStatus;
		ImageView vStatus;
		LinearLayout linearLayout;
		LinearLayout layoutLeft;
		TextView tvJian;
		TextView tvMan;
		ImageView ivIcon;// 左边icon
	}
}
