/*
 * Confirms a point redemption of one goods item passed in through the "goods" extra, showing its
 * image, counts and point price plus a delivery address. The address comes from the first entry
 * returned by a request with operation code 6000, or from the one picked in AddrActivity through
 * onActivityResult. Both paths fill the shared fields addr, contactName and phone. Submitting
 * posts operation 5577 with the goods ID, points, address and remark, but only once addr is
 * non-empty. On success the activity finishes with RESULT_OK.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.GetAddrResponse;
import com.bravavan.haha.response.GoodsResponse;
import com.bravavan.haha.tools.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

/**
 * 确认兑换
 */
public class ConfirmOrderDouActivity extends BaseActivity {
	private LinearLayout llayoutAddr;
	private TextView tvAddrNamePhone, tvAddr, tvAddrHint;
	private EditText etRemark;
	private GoodsResponse data;
	/**
	 * Receiver details sent with the exchange; addr is the province, city, area and street text
	 * joined with no separator, and a null or empty addr blocks submission.
	 */
	private String addr, contactName, phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);

		setContentView(R.layout.activity_confirm_order_dou);
		findViewsInit();

		getAddr();
	}

	private void findViewsInit() {
		setTitles("兑换");
		// Goods record serialized by the caller; its fields fill every label below and the
		// exchange request.
		data = (GoodsResponse) getIntent().getSerializableExtra("goods");

		ImageView ivPic = (ImageView) findViewById(R.id.iv_confirm_order_dou_pics);
		TextView tvName = (TextView) findViewById(R.id.tv_confirm_order_dou_name);
		TextView tvPrice = (TextView) findViewById(R.id.tv_confirm_order_dou_price);
		TextView tvNum = (TextView) findViewById(R.id.tv_confirm_order_dou_sale_num);
		findViewById(R.id.rlayout_confirm_order_dou_addr).setOnClickListener(this);
		llayoutAddr = (LinearLayout) findViewById(R.id.llayout_confirm_order_dou_shr);
		tvAddrNamePhone = (TextView) findViewById(R.id.tv_confirm_order_dou_name_phone);
		tvAddr = (TextView) findViewById(R.id.tv_confirm_order_dou_addr);
		//没有收货人信息提示
		tvAddrHint = (TextView) findViewById(R.id.tv_confirm_order_dou_select_shr);

		TextView tvTotal = (TextView) findViewById(R.id.tv_confirm_order_dou_all_goods_amount);
		TextView tvPay = (TextView) findViewById(R.id.tv_confirm_order_dou_pay_money);
		TextView tvAll = (TextView) findViewById(R.id.tv_confirm_order_dou_all_money);
		findViewById(R.id.btn_confirm_order_dou_submit).setOnClickListener(this);
		etRemark = (EditText) findViewById(R.id.ed_confirm_order_dou_remark);

		// IMG may hold several URLs separated by commas, and only the first is shown:
		// "a.jpg,b.jpg" displays a.jpg. A value without a comma, or an empty one, is passed on as
		// it is.
		if (!Utils.isEmpty(data.IMG) && data.IMG.contains(",")) {
			String[] imgArray = data.IMG.split(",");
			Utils.showImage(this, imgArray[0], R.drawable.no_pic_fang, ivPic);
		} else
			Utils.showImage(this, data.IMG, R.drawable.no_pic_fang, ivPic);

		tvName.setText(data.NAME);
		// Shows the redeemed count over the total, e.g. 3/10. The single point price fills all
		// four price labels with no quantity factor.
		tvNum.setText("已兑换：" + data.CONVERTTO + "/" + data.NUMBER);
		tvPrice.setText("兑换价格：" + data.POINT + "淘豆");
		tvTotal.setText("商品总价：" + data.POINT + "淘豆");
		tvPay.setText("应支付金额：" + data.POINT + "淘豆");
		tvAll.setText("合计：" + data.POINT + "淘豆");
	}

	/**
	 * 获取地址
	 */
	public void getAddr() {
		Map<String, String> map = new HashMap<>();
		map.put("OP", "6000");
		AsynHttpRequest.httpPost(pd, this, Const.BASE_URL,
				map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
					@Override
					public void onRequestSuccess(JSONArray obj, String descript) {
						try {
							int size = obj.length();
							if (size > 0) {
								for (int i = 0; i < size; i++) {
									JSONObject object = obj.getJSONObject(i);
									// This local data shadows the goods field of the same name
									// inside the loop.
									GetAddrResponse data = new Gson().fromJson(object.toString(), GetAddrResponse.class);
									// Only the first returned address is used; the break leaves
									// the loop right after it fills the fields and labels.
									if (i == 0) {

										llayoutAddr.setVisibility(View.VISIBLE);
										tvAddrHint.setVisibility(View.GONE);

										contactName = data.CONTACTNAME;
										phone = data.PHONE;
										addr = data.PROVINCENAME + data.CITYNAME + data.AREANAME + data.ADDRESS;

										//地址
										tvAddrNamePhone.setText("收货人：" + data.CONTACTNAME + "　" + data.PHONE);
										tvAddr.setText("收货地址：" + data.PROVINCENAME + data.CITYNAME + data.AREANAME + data.ADDRESS);
										break;
									}
								}
							} else {
								//没地址
								addr = null;
								llayoutAddr.setVisibility(View.INVISIBLE);
								tvAddrHint.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String status, String descript) {
						Utils.showToast(ConfirmOrderDouActivity.this, descript);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
						Utils.showToast(ConfirmOrderDouActivity.this, "请求失败或解析数据错误");
					}
				});
	}

	/**
	 * 兑换
	 */
	protected void exchange() {
		Map<String, String> map = new HashMap<>();
		map.put("REDEEM_ID", data.REDEEM_ID);
		map.put("POINT", data.POINT);
		map.put("OP", "5577");
		// addr, contactName and phone come from whichever address load ran last.
		map.put("ADDRESS", addr);
		map.put("CONSIGNEE", contactName);
		map.put("PHONE", phone);
		map.put("REMARKS", etRemark.getText().toString().trim());
		AsynHttpRequest.httpPost(pd, this, Const.BASE_URL,
				map, BaseResponse.class, new JsonHttpRepSuccessListener<BaseResponse>() {
					@Override
					public void onRequestSuccess(BaseResponse obj, String descript) {
						try {
							Utils.showToast(ConfirmOrderDouActivity.this, descript);
							// Tells the caller that the exchange succeeded before this screen
							// closes.
							setResult(RESULT_OK);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String status, String descript) {
						Utils.showToast(ConfirmOrderDouActivity.this, descript);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
						Utils.showToast(ConfirmOrderDouActivity.this, "请求失败或解析数据错误");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the address picker started in onClick.
		if (resultCode == RESULT_OK && requestCode == 0) {
			if (data != null) {
				llayoutAddr.setVisibility(View.VISIBLE);
				tvAddrHint.setVisibility(View.GONE);

				// The local addr shadows the String field, which is why the field is written as
				// this.addr below.
				GetAddrResponse addr = (GetAddrResponse) data.getSerializableExtra("addr");
				contactName = addr.CONTACTNAME;
				phone = addr.PHONE;
				this.addr = addr.PROVINCENAME + addr.CITYNAME + addr.AREANAME + addr.ADDRESS;
				tvAddrNamePhone.setText("收货人：" + addr.CONTACTNAME + "　" + addr.PHONE);
				tvAddr.setText("收货地址：" + addr.PROVINCENAME + addr.CITYNAME + addr.AREANAME + addr.ADDRESS);
			}else {
				// With no intent data, the address list is fetched again and its first entry used.
				getAddr();
			}

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
			case R.id.rlayout_confirm_order_dou_addr:
				//选择收货地址
				startActivityForResult(new Intent(ConfirmOrderDouActivity.this, AddrActivity.class).putExtra("flag", "select"), 0);
				break;
			case R.id.btn_confirm_order_dou_submit:
				// The exchange is blocked until an address has been loaded or picked; contact name
				// and phone are not checked separately.
				if (Utils.isEmpty(addr)) {
					Utils.showToast(this, "请选择收货地址");
				} else {
					exchange();
				}
				break;
		}
	}
}
