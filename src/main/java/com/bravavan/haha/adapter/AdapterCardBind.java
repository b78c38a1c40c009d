/*
 * Lists cards with their number, secret, face value, expiry date and used state, and lets the user
 * bind an unused card to the current account. Rows for cards with STATUS 0 get an enabled button
 * that calls bindCur. Other rows get a grey, disabled button. On a successful bind, the response
 * handler greys the row's button and sets the card's STATUS to 1, so later redraws keep that row
 * in the bound state.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.CardBindResponse;
import com.bravavan.haha.tools.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.bravavan.haha.net.Const;

public class AdapterCardBind extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CardBindResponse> list;

	public AdapterCardBind(Context context, List<CardBindResponse> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return (list == null ? 0 : list.size());
	}

	@Override
	public CardBindResponse getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Declared final so the click listener can pass this row's button to bindCur.
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_card_bind, null);
			holder = new ViewHolder();
			holder.tvNum = (TextView) convertView
					.findViewById(R.id.tv_adapter_card_bind_num);
			holder.tvSecret = (TextView) convertView
					.findViewById(R.id.tv_adapter_card_bind_secret);
			holder.tvMoney = (TextView) convertView
					.findViewById(R.id.tv_adapter_card_bind_money);
			holder.tvDeadline = (TextView) convertView
					.findViewById(R.id.tv_adapter_card_bind_deadline);
			holder.tvStatus = (TextView) convertView
					.findViewById(R.id.tv_adapter_card_bind_status);
			holder.btnSubmit = (Button) convertView
					.findViewById(R.id.btn_adapter_card_bind_submit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			final CardBindResponse data = getItem(position);
			holder.tvNum.setText("卡号：" + data.CODE);
			holder.tvSecret.setText("卡密：" + data.PASSWORD);
			holder.tvDeadline.setText("有效期：至" + data.DURATION);
			holder.tvMoney.setText("￥" + data.DENOMINATION);
			// Only 0 counts as unused; every other value shows the used label and the disabled
			// button.
			holder.tvStatus.setText(data.STATUS == 0 ? "未使用" : "已使用");
			// Both branches set background, text colour, label and enabled state, because a
			// recycled row may still carry the look of the other state.
			if (data.STATUS == 0) {
				holder.btnSubmit.setBackgroundColor(Color.parseColor("#fff100"));
				holder.btnSubmit.setTextColor(Color.parseColor("#333333"));
				holder.btnSubmit.setText("绑定到当前账号");
				holder.btnSubmit.setEnabled(true);
				holder.btnSubmit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						bindCur(data, holder.btnSubmit);
					}
				});
			} else {
				// The click listener from a previous unused card stays attached, but
				// setEnabled(false) keeps the button from handling clicks.
				holder.btnSubmit.setBackgroundColor(Color.parseColor("#888888"));
				holder.btnSubmit.setTextColor(Color.parseColor("#FFFFFF"));
				holder.btnSubmit.setText("已绑定到当前账号");
				holder.btnSubmit.setEnabled(false);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvNum;
		TextView tvSecret;
		TextView tvMoney;
		TextView tvDeadline;
		TextView tvStatus;
		Button btnSubmit;
	}

	/**
	 * 绑定当前卡
	 */
	protected void bindCur(CardBindResponse card, final Button btn) {
		// Sends only the card's PASSWORD together with the operation code 5607; the card number is
		// not part of the request.
		Map<String, String> map = new HashMap<String, String>();
		map.put("PASSWORD", card.PASSWORD);
		map.put("OP", "5607");
        // Three outcomes are handled: the success listener runs on a successful reply,
        // onRequestFail runs when the server reports failure with a description, and the
        // JsonHttpRepFailListener runs on network or parsing errors.
        AsynHttpRequest.httpPost(null, context,
                Const.BASE_URL, map,
                BaseResponse.class, new JsonHttpRepSuccessListener<BaseResponse>() {
                    @Override
                    public void onRequestSuccess(BaseResponse obj, String descript) {
                        try {
                            // The server's description is shown to the user as the success
                            // message.
                            Utils.showToast(context, descript);
                            btn.setBackgroundColor(Color.parseColor("#888888"));
                            btn.setTextColor(Color.parseColor("#FFFFFF"));
                            btn.setText("已绑定到当前账号");
                            btn.setEnabled(false);
                            // Updating the list item as well as the button makes the next getView
                            // for this card take the bound branch.
                            card.STATUS = 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        // The button stays enabled after a reported failure, so the user can try
                        // again.
                        Utils.showToast(context, descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode,
                                        byte[] rawData, Map<String, String> httpHeaders) {
                        // A fixed message is shown here because no server description is available
                        // on this path.
                        Utils.showToast(context, "请求失败或解析数据错误");
                    }
                });
	}

}
