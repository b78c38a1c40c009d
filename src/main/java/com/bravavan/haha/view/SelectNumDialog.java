/*
 * Lets the user pick a quantity of one goods item, shows POINT times the quantity as the total,
 * and sends the exchange request on OK. The minus and plus buttons change num and refresh both
 * texts. OK posts the item's REDEEM_ID and POINT with OP 5577. The dialog closes only when the
 * server reports success, or on cancel.
 */
package com.bravavan.haha.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.GoodsResponse;
import com.bravavan.haha.tools.Utils;

import java.util.HashMap;
import java.util.Map;
import com.bravavan.haha.net.Const;

public class SelectNumDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private TextView tvPrice;
	/**
	 * Public, like price; num never drops below 1.
	 */
	public int num = 1;
	public int price = 0;
	private TextView tvNum;
	private GoodsResponse goodsResponse;

	public SelectNumDialog(Context context, GoodsResponse goodsResponse) {
		super(context, R.style.ShareDialog);
		this.context = context;
		this.goodsResponse = goodsResponse;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_num);
		findViewsInit();
	}

	private void findViewsInit() {
		tvPrice = (TextView) findViewById(R.id.tv_go_details_man_price);
		tvNum = (TextView) findViewById(R.id.tv_go_details_man_num);
		// POINT must be an integer string or this throws; for example, POINT 50 shows 50 at first
		// and 150 after two plus taps.
		price = Integer.valueOf(goodsResponse.POINT);
		tvPrice.setText(String.valueOf(price * num));

		findViewById(R.id.iv_go_details_man_jian).setOnClickListener(this);
		findViewById(R.id.iv_go_details_man_jia).setOnClickListener(this);
		findViewById(R.id.tv_myinfo_photo_ok).setOnClickListener(this);
		findViewById(R.id.tv_myinfo_photo_cancel).setOnClickListener(this);
		setCanceledOnTouchOutside(true);
	}

	protected void exchange() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("REDEEM_ID", goodsResponse.REDEEM_ID);
		map.put("POINT", goodsResponse.POINT);
		map.put("", "");
		map.put("OP", "5577");
		// The cast requires context to be a BaseActivity; its pd is passed along with the request.
		AsynHttpRequest.httpPost(((BaseActivity) context).pd, context,
				Const.BASE_URL, map, BaseResponse.class,
				new JsonHttpRepSuccessListener<BaseResponse>() {

					@Override
					public void onRequestSuccess(BaseResponse obj,
							String descript) {
						try {
							Utils.showToast(context, descript);
							// Closing only after success keeps the quantity on screen while the
							// request runs.
							dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String status, String descript) {
						// On a reported failure the dialog stays open, so the user can retry or
						// cancel.
						Utils.showToast(context, descript);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
						Utils.showToast(context, "请求失败或解析数据错误");
					}
				});
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		switch (i) {
		case R.id.iv_go_details_man_jia:
			num++;
			tvNum.setText(String.valueOf(num));
			tvPrice.setText(String.valueOf(price * num));
			break;
		case R.id.iv_go_details_man_jian:
			// Clamps at 1, so tapping minus at 1 only rewrites the same texts.
			if (num > 1) {
				num--;
			}
			tvNum.setText(String.valueOf(num));
			tvPrice.setText(String.valueOf(price * num));
			break;
		case R.id.tv_myinfo_photo_ok:
			exchange();
			break;
		case R.id.tv_myinfo_photo_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
}
