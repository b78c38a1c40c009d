/*
 * Shows the members of a group-buy, one row per Member, with avatar, status label, nickname and
 * join time. The status label comes from indexing a fixed text table with the member's STATUS
 * string parsed as an integer. A leader marker is added to the nickname of the member whose
 * ISHEADER is "0". Rows are reused through a ViewHolder tag.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.Member;
import com.bravavan.haha.tools.Utils;

import java.util.List;

/**
 * 功能描述：拼团 团员 适配器
 */
public class AdapterPTMember extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Member> list;

	public AdapterPTMember(Context context, List<Member> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Member getItem(int position) {
		// No null check here: when the list is null, getCount returns 0 and this is never reached.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_pt_member, null);
			holder = new ViewHolder();
			holder.tvStatus = (TextView) convertView
					.findViewById(R.id.tv_adapter_pt_member_status);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_adapter_pt_member_name);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_adapter_pt_member_time);
			holder.ivHead = (ImageView) convertView
					.findViewById(R.id.iv_adapter_pt_member_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (null != list) {
			Member data = getItem(position);

			// Loads the avatar, with default_head as the fallback drawable.
			Utils.showImage(context, data.HEADIMG, R.drawable.default_head,
					holder.ivHead);
			// STATUS is a numeric string used as an index into statusTexts. It must parse as an integer
			// in 0 to 9, or Integer.valueOf or the array lookup throws.
			holder.tvStatus.setText(statusTexts[Integer.valueOf(data.STATUS)]);
			// ISHEADER "0" adds "(团长)" after the nickname. ISHEADER must be non-null, since equals
			// is called on it.
			holder.tvName.setText(data.NICKNAME
					+ (data.ISHEADER.equals("0") ? "(团长)" : ""));
			holder.tvTime.setText("参团时间：" + data.CREATETIME);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivHead;
		TextView tvStatus, tvName, tvTime;
	}

	/**
	 * The same ten labels as in AdapterOrder, kept as a separate copy in this class and indexed by
	 * STATUS.
	 */
	private String[] statusTexts = new String[] { "待付款", "已付款", "已完成", "已评价", "已取消",
			"已过期", "审核中", "已受理", "已驳回", "已退款" };
	
}
