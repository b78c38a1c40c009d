/*
 * Shows a list of orders, one row per OrderResponse, and turns each order's status into a status
 * label and up to two action buttons. getView fills a row from the order and sets click handlers.
 * Status 0 can continue to PayActivity or delete through a confirm dialog, and status 2 opens
 * EvaluateActivity. A delete runs showDelDialog and then delOrder, which posts to the server. On
 * success delOrder removes the order from the list this adapter shares with its caller and
 * refreshes the rows. The context must be a BaseActivity, because the button handlers cast it to
 * launch activities for a result.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.home.PayActivity;
import com.bravavan.haha.mine.EvaluateActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.OrderResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.ShowTipDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.bravavan.haha.net.Const;

/**
 * 功能描述：订单 适配器
 */
public class AdapterOrder extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Held by reference, so delOrder's removal also changes the caller's list. When it is null,
	 * getCount returns 0 and no rows are drawn.
	 */
	private List<OrderResponse> list;

	public AdapterOrder(Context context, List<OrderResponse> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public OrderResponse getItem(int position) {
		// No null check is needed here: the list always calls getView, and so this method, with a
		// position below getCount, which is 0 when the list is null.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row looks up its child views once and keeps them in a ViewHolder tag. A recycled
		// row reads the tag back, so every field below must be reset on each bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_order, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView
					.findViewById(R.id.iv_adapter_order_pic);
			holder.tvStatus = (TextView) convertView
					.findViewById(R.id.tv_adapter_order_status);
			holder.tvAmount = (TextView) convertView
					.findViewById(R.id.tv_adapter_order_amount);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_adapter_order_title);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_adapter_order_time);
			holder.tvNum = (TextView) convertView
					.findViewById(R.id.tv_adapter_order_num);
			holder.btnOne = (Button) convertView
					.findViewById(R.id.btn_adapter_order_one);
			holder.btnTwo = (Button) convertView
					.findViewById(R.id.btn_adapter_order_two);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (null != list) {
			final OrderResponse data = getItem(position);

			// Loads the order image into the row, with no_pic_fang as the fallback drawable.
			Utils.showImage(context, data.IMGS, R.drawable.no_pic_fang,
					holder.ivPic);
			// ORDERSTATUS indexes statusTexts directly, so it must lie in 0 to 9. Any other value throws
			// ArrayIndexOutOfBoundsException.
			holder.tvStatus.setText(statusTexts[data.ORDERSTATUS]);
			holder.tvAmount.setText("￥" + data.AMOUNT);
			holder.tvTitle.setText(data.TITLE);
			// TYPETO 0 shows the trip start date and the participant count. Any other value shows
			// the creation time and the ticket quantity, so TYPETO 1 with ORDERNUM 2 reads
			// "数量：2张". An empty date string becomes blank text.
			if (data.TYPETO == 0) {
				holder.tvTime.setText("活动时间："
						+ (Utils.isEmpty(data.TRIPSTARTDATE) ? "" : data.TRIPSTARTDATE));
				holder.tvNum.setText("活动人数：" + data.NUMBER + "人");
			} else {
				holder.tvTime.setText("购买时间："
						+ (Utils.isEmpty(data.CREATETIME) ? "" : data.CREATETIME));
				holder.tvNum.setText("数量：" + data.ORDERNUM + "张");
			}

			// recycled rows may have hidden this button for another status
			holder.btnTwo.setVisibility(View.VISIBLE);
			// Only status 0 keeps btnOne visible. Statuses 1 and 6 to 9 hide both buttons, and 2 to
			// 5 show btnTwo as an action or a status label.
			if (data.ORDERSTATUS == 0) {
				holder.btnOne.setText("删除订单");
				holder.btnOne.setVisibility(View.VISIBLE);
				holder.btnTwo.setText("继续支付");
			} else if (data.ORDERSTATUS == 1) {
				holder.btnOne.setText("");
				holder.btnOne.setVisibility(View.GONE);
				holder.btnTwo.setText("");
				holder.btnTwo.setVisibility(View.GONE);
			} else if (data.ORDERSTATUS == 2) {
				holder.btnOne.setText("");
				holder.btnOne.setVisibility(View.GONE);
				holder.btnTwo.setText("评价订单");
			} else if (data.ORDERSTATUS == 3) {
				holder.btnOne.setText("");
				holder.btnOne.setVisibility(View.GONE);
				holder.btnTwo.setText("已评价");
			} else if (data.ORDERSTATUS == 4) {
				holder.btnOne.setText("");
				holder.btnOne.setVisibility(View.GONE);
				holder.btnTwo.setText("已取消");
			} else if (data.ORDERSTATUS == 5) {
				holder.btnOne.setText("");
				holder.btnOne.setVisibility(View.GONE);
				holder.btnTwo.setText("已过期");
			} else {
				holder.btnOne.setText("");
				holder.btnOne.setVisibility(View.GONE);
				holder.btnTwo.setText("");
				holder.btnTwo.setVisibility(View.GONE);
			}
			// Both listeners are replaced on every bind and capture this row's final data, so a
			// recycled row never acts on an earlier order. Only status 0 does anything here, by
			// asking to delete.
			holder.btnOne.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (data.ORDERSTATUS == 0) {
						showDelDialog(data);
					} else if (data.ORDERSTATUS == 1) {

					} else if (data.ORDERSTATUS == 2) {

					} else if (data.ORDERSTATUS == 3) {

					} else if (data.ORDERSTATUS == 4) {

					} else if (data.ORDERSTATUS == 5) {

					} else if (data.ORDERSTATUS == 6) {

					}
				}
			});
			// Only two statuses act. Status 0 goes to payment, and status 2 opens EvaluateActivity
			// with oid and pid, request code 0. The labels for statuses 3 to 5 do nothing when
			// tapped.
			holder.btnTwo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (data.ORDERSTATUS == 0) {
						// Passes the order's id, amount, product id, order code, title and trip
						// date to PayActivity. The call starts it for a result with request code
						// 0, and throws ClassCastException if the context is not a BaseActivity.
						Intent mIntent = new Intent(context, PayActivity.class);
						mIntent.putExtra("oid", data.ID);
						mIntent.putExtra("total", data.AMOUNT);
						mIntent.putExtra("pid", data.PRODUCTID);
						mIntent.putExtra("ocode", data.ORDERCODE);
						mIntent.putExtra("oname", data.TITLE);
						mIntent.putExtra("odate", data.TRIPSTARTDATE);
						((BaseActivity) context).startActivityForResult(mIntent, 0);
					} else if (data.ORDERSTATUS == 1) {

					} else if (data.ORDERSTATUS == 2) {
						((BaseActivity) context).startActivityForResult(new Intent(context,
								EvaluateActivity.class)
								.putExtra("oid", data.ID)
								.putExtra("pid", data.PRODUCTID), 0);
					} else if (data.ORDERSTATUS == 3) {

					} else if (data.ORDERSTATUS == 4) {

					} else if (data.ORDERSTATUS == 5) {

					} else if (data.ORDERSTATUS == 6) {

					}
				}
			});
		}
		return convertView;
	}

	/**
	 * 删除订单
	 * 
	 * @param order
	 */
	protected void delOrder(final OrderResponse order) {
		// Posts OP 4003 with the order's ID to Const.BASE_URL. Only showDelDialog calls this,
		// after the user confirms.
		Map<String, String> mPostBodyParams = new HashMap<String, String>();
		mPostBodyParams.put("OP", "4003");
		mPostBodyParams.put("ORDERID", order.ID);
		AsynHttpRequest.httpPost(null, context,
				Const.BASE_URL, mPostBodyParams,
				BaseResponse.class,
				new JsonHttpRepSuccessListener<BaseResponse>() {

					@Override
					public void onRequestSuccess(BaseResponse obj,
							String descript) {
						try {
							Utils.showToast(context, descript);
							// The order comes out of the shared list before notifyDataSetChanged,
							// so the row disappears without a reload. The try block logs any
							// exception thrown while doing so.
							list.remove(order);
							AdapterOrder.this.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// A reply the server marks as failed shows its own description. onError below
					// covers network or parse failures and shows a fixed message.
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
	 * Caches a row's child views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		ImageView ivPic;
		TextView tvStatus, tvAmount, tvTitle, tvTime, tvNum;
		Button btnOne, btnTwo;
	}

	// status text, indexed by ORDERSTATUS
	private String[] statusTexts = new String[] { "待付款", "已付款", "已完成", "已评价", "已取消",
			"已过期", "审核中", "已受理", "已驳回", "已退款" };

	/**
	 * Builds a confirm dialog. Only the confirm button calls delOrder, and the cancel listener
	 * runs no action.
	 */
	private void showDelDialog(final OrderResponse data) {
		ShowTipDialog dialog = new ShowTipDialog(context);
		dialog.setTitle("提示");
		dialog.setMessage("确定要删除此订单吗？");
		dialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {

			@Override
			public void onCancel() {

			}
		});
		dialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {

			@Override
			public void onConfirm() {
				delOrder(data);
			}
		});
		dialog.show();
	}
}
