/*
 * Shows the replies to a post, one row per ReplyResponse, with avatar, name, time, content, a like
 * toggle and any nested replies. Tapping the like icon sends the user to LoginActivity if no user
 * id is stored. Otherwise the tap calls zan or zanCancel, depending on whether TYPE is 1. Each
 * call posts to the server and, on success, updates the same ReplyResponse in place and refreshes
 * the list, without reloading. Tapping a row hands the reply's target to
 * PostDetailsActivity.instance, which must be set while this list is shown.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.activity.LoginActivity;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.discovery.PostDetailsActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.ReplyResponse;
import com.bravavan.haha.response.ZanResponse;
import com.bravavan.haha.tools.MyPreferences;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.CircularImage;
import com.bravavan.haha.view.MyListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.bravavan.haha.net.Const;

/**
 * 功能描述：回复内容 适配器
 */
public class AdapterReply extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Held by reference, and the like calls change its elements in place. A null list yields no
	 * rows.
	 */
	private List<ReplyResponse> list;

	public AdapterReply(Context context, List<ReplyResponse> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ReplyResponse getItem(int position) {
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
			convertView = inflater.inflate(R.layout.adapter_reply, null);
			holder = new ViewHolder();
			holder.ivHead = (CircularImage) convertView
					.findViewById(R.id.iv_adapter_reply_head);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_adapter_reply_name);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_adapter_reply_time);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_adapter_reply_content);
			holder.ivZan = (ImageView) convertView
					.findViewById(R.id.iv_adapter_reply_zan);
			holder.tvZan = (TextView) convertView
					.findViewById(R.id.tv_adapter_reply_zan);
			holder.myListView = (MyListView) convertView
					.findViewById(R.id.mlv_adapter_reply_list);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (null != list) {
			final ReplyResponse data = getItem(position);

			Utils.showImage(context, data.HEADIMG, R.drawable.default_head,
					holder.ivHead);
			// An empty or null nickname falls back to the placeholder text.
			holder.tvName.setText(Utils.isEmpty(data.NICKNAME) ? "暂无昵称"
					: data.NICKNAME);
			holder.tvTime.setText(data.CREATETIME);
			holder.tvContent.setText(data.CONTENT);
			holder.tvZan.setText(String.valueOf(data.FABULOUS));

			// TYPE 1 means the current user has liked this reply and shows the highlighted icon
			// and yellow count. An empty or null TYPE counts as not liked, and a non-numeric TYPE
			// throws NumberFormatException.
			if (!Utils.isEmpty(data.TYPE)
					&& Integer.valueOf(data.TYPE) == 1) {
				holder.ivZan.setImageResource(R.drawable.zan_true);
				holder.tvZan.setTextColor(Color.parseColor("#fff100"));
			} else {
				holder.ivZan.setImageResource(R.drawable.zan_false);
				holder.tvZan.setTextColor(Color.parseColor("#666666"));
			}

			holder.ivZan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The login check runs at tap time, not at bind time, so logging in later
					// takes effect without rebinding.
					if (Utils.isEmpty(MyPreferences.getInstance(context)
							.getUserId())) {
						((BaseActivity) context).startActivityForResult(
								new Intent(context, LoginActivity.class), 0);
					} else {
						if (!Utils.isEmpty(data.TYPE)
								&& Integer.valueOf(data.TYPE) == 1) {
							zanCancel(data);
						} else {
							zan(data);
						}
					}
				}
			});

			// Nested replies get a new AdapterReplyList on every bind. The list is hidden when
			// CONTENT2 is null or empty, so a recycled row does not show the previous reply's
			// children.
			if (data.CONTENT2 != null && data.CONTENT2.size() > 0) {
				holder.myListView.setVisibility(View.VISIBLE);
				holder.myListView.setAdapter(new AdapterReplyList(context,
						data.CONTENT2));
			} else {
				holder.myListView.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The reply target is only handed over when TOUIDS differs from the stored
					// user id, so replying to one's own entry is skipped. TOUIDS must be non-null,
					// and the context must be a BaseActivity.
					if (!data.TOUIDS
							.equals(((BaseActivity) context).preferences
									.getUserId())) {
						PostDetailsActivity.instance.setEditStatus(
								data.NICKNAME, data.FLOOR, data.TOUIDS,
								data.POST_ID);
					}
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		CircularImage ivHead;
		TextView tvName, tvTime, tvContent, tvZan;
		ImageView ivZan;
		MyListView myListView;
	}

	/**
	 * 点赞
	 * 
	 * @param data
	 */
	protected void zan(final ReplyResponse data) {
		// Sends OP 5571 with the reply's POST_ID. zanCancel posts the same OP and also sends
		// FABULOUS_ID.
		Map<String, String> mPostBodyParams = new HashMap<String, String>();

		mPostBodyParams.put("POST_ID", data.POST_ID);
		mPostBodyParams.put("OP", "5571");

		AsynHttpRequest.httpPost(null, context,
				Const.BASE_URL, mPostBodyParams, ZanResponse.class,
				new JsonHttpRepSuccessListener<ZanResponse>() {

					@Override
					public void onRequestSuccess(ZanResponse obj,
							String descript) {
						try {
							Utils.showToast(context, "成功点赞");
							// The returned FABULOUS_ID is kept on the reply so a later zanCancel
							// can send it. With FABULOUS 3, a like sets TYPE to "1" and the count
							// to 4, and the refresh switches the icon to zan_true.
							data.FABULOUS_ID = obj.FABULOUS_ID;
							data.TYPE = "1";
							data.FABULOUS ++;
							AdapterReply.this.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String status, String descript) {
						Utils.showToast(context, descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						Utils.showToast(context,
								"请求失败或解析数据错误");
					}
				});
	}

	/**
	 * 取消点赞
	 * 
	 * @param data
	 */
	protected void zanCancel(final ReplyResponse data) {
		Map<String, String> mPostBodyParams = new HashMap<String, String>();

		mPostBodyParams.put("POST_ID", data.POST_ID);
		// FABULOUS_ID comes from the server data or from an earlier successful zan on this same
		// object.
		mPostBodyParams.put("FABULOUS_ID", data.FABULOUS_ID);
		mPostBodyParams.put("OP", "5571");

		AsynHttpRequest.httpPost(null, context,
				Const.BASE_URL, mPostBodyParams,
				BaseResponse.class,
				new JsonHttpRepSuccessListener<BaseResponse>() {

					@Override
					public void onRequestSuccess(BaseResponse obj,
							String descript) {
						try {
							Utils.showToast(context, "成功取消");
							// Reverses zan locally, so a count of 4 drops back to 3 and the icon
							// returns to zan_false after the refresh.
							data.TYPE = "0";
							data.FABULOUS--;
							AdapterReply.this.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String status, String descript) {
						// A reply the server marks as failed shows its description, and the local
						// like state stays as it was.
						Utils.showToast(context, descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						Utils.showToast(context,
								"请求失败或解析数据错误");
					}
				});
	}
}
