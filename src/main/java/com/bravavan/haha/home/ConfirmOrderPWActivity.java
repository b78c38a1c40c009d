/*
 * Ticket order screen: buys one product in a chosen quantity with a contact name, phone and note,
 * then opens payment. Product id, title and unit price come from the launching intent. The minus
 * and plus buttons change num and redraw the total as price times num. Submit needs the rule box
 * ticked and a non-empty name and phone, posts the quantity with OP 5587, and on success opens
 * payment under request code 1. An OK result from payment closes this screen with OK.
 */
package com.bravavan.haha.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.mine.SpTipActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.CreateOrderResponse;
import com.bravavan.haha.tools.Utils;

import java.util.HashMap;
import java.util.Map;
import com.bravavan.haha.net.Const;

public class ConfirmOrderPWActivity extends BaseActivity{
	
	private EditText etName;
	private EditText etPhone;
	private EditText etRemark;
	
	private String pid;
	
	private CheckBox checkBox;
	
	private String title;
	private double price;
	private TextView tvPrice;
	private TextView tvNum;
	/**
	 * Ticket quantity; it starts at 1, and the minus button never takes it below 1.
	 */
	private int num = 1;
	private TextView tvFactAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_confirm_order_pw);
		findViewsInit();
	}

	private void findViewsInit() {
		setTitles("票务");
		pid = getIntent().getStringExtra("pid");
		title = getIntent().getStringExtra("title");
		// Unit price from the "price" extra, 0 when the extra is absent.
		price = getIntent().getDoubleExtra("price", 0);
		findViewById(R.id.btn_confirm_order_submit).setOnClickListener(this);
		findViewById(R.id.tv_confirm_order_info).setOnClickListener(this);
		
		etName = (EditText) findViewById(R.id.et_confirm_order_name);
		etPhone = (EditText) findViewById(R.id.et_confirm_order_phone);
		etRemark = (EditText) findViewById(R.id.et_confirm_order_remark);
		
		
		findViewById(R.id.tv_confirm_order_rule).setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.cb_confirm_order_rule);
		
		tvPrice = (TextView) findViewById(R.id.tv_go_details_man_price);
		tvNum = (TextView) findViewById(R.id.tv_go_details_man_num);
		tvFactAmount = (TextView) findViewById(R.id.tv_confirm_order_total_price);
		tvPrice.setText("￥" + price);
		tvNum.setText(String.valueOf(num));
		// The first total is one unit shown as the raw price; later totals go through
		// formatDouble2.
		tvFactAmount.setText("实际支付￥" + price);
		findViewById(R.id.iv_go_details_man_jian).setOnClickListener(this);
		findViewById(R.id.iv_go_details_man_jia).setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result under request code 1 is acted on; anything else leaves the screen
		// open.
		if(resultCode == RESULT_OK){
			if(requestCode == 1){//提交订单成功，进入支付页面，支付返回
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * 提交订单
	 */
	protected void createOrder() {
		
		// Name is checked before phone, and the first empty field shows a toast and stops the
		// submit.
		String nameStr = etName.getText().toString().trim();
		if(Utils.isEmpty(nameStr)){
			Utils.showToast(this, "请输入联系人");
			return;
		}
		final String phoneStr = etPhone.getText().toString().trim();
		if(Utils.isEmpty(phoneStr)){
			Utils.showToast(this, "请输入联系电话");
			return;
		}
			final String remarkStr = etRemark.getText().toString().trim();
			
			Map<String, String> map = new HashMap<String, String>();
			// ORDERNUM carries the chosen quantity and no amount is sent; the amount for payment
			// is taken from response.AMOUNT.
			map.put("ORDERNUM", String.valueOf(num));
			map.put("SOURCE", "Android");
			map.put("NOTE", remarkStr);
			map.put("PHONE", phoneStr);
			map.put("CONTACTNAME", nameStr);
			map.put("PRODUCTID", pid);
			map.put("OP", "5587");
			AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, CreateOrderResponse.class, new JsonHttpRepSuccessListener<CreateOrderResponse>() {

				@Override
				public void onRequestSuccess(CreateOrderResponse response,
						String message) {
					try{
						Utils.showToast(ConfirmOrderPWActivity.this, message);
						//提交订单成功，进入支付页面
						Intent intent = new Intent(ConfirmOrderPWActivity.this, PayActivity.class);
						intent.putExtra("oid", response.ID);
						intent.putExtra("total", response.AMOUNT);
						intent.putExtra("pid", pid);
						intent.putExtra("ocode", response.ORDERCODE);
						intent.putExtra("oname", title);
						// No date is collected on this screen, so odate is passed as an empty
						// string.
						intent.putExtra("odate", "");
						// Request code 1 lets payment's OK result reach onActivityResult, which
						// then closes this screen.
						startActivityForResult(intent, 1);
					}catch(Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestFail(String errorMsg, String message) {
					Utils.showToast(ConfirmOrderPWActivity.this, message);
				}
				
			}, new JsonHttpRepFailListener() {
				
				@Override
				public void onError(boolean failRequest, int statusCode, byte[] bytes, Map<String, String> arg3) {
					Utils.showToast(ConfirmOrderPWActivity.this, "请求失败或解析数据错误");
				}
			});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_confirm_order_rule:
			//特别提示
			startActivity(new Intent(this, SpTipActivity.class));
			break;
		case R.id.tv_confirm_order_info://免责声明
			startActivity(new Intent(ConfirmOrderPWActivity.this, QXWebViewActivity.class).putExtra("tip", getIntent().getStringExtra("mzsm")));
			break;
		case R.id.btn_confirm_order_submit:
			//提交订单
			if(checkBox.isChecked()){
				createOrder();
			}else{
				Utils.showToast(this, "请先阅读并同意特别提示、取消条款等重要条款");
			}
			break;
		case R.id.iv_go_details_man_jian:
			// Example: at num 1 the minus button keeps 1 and the total stays at price; at num 3
			// with price 50 it drops to 2 and shows 100.
			if(num > 1){
				--num;
			}
			tvNum.setText(String.valueOf(num));
			tvFactAmount.setText("实际支付￥" + Utils.formatDouble2(price * num));
			break;
		case R.id.iv_go_details_man_jia:
			// The plus button has no upper bound; at price 50, going from 2 to 3 shows 150.
			++num;
			tvNum.setText(String.valueOf(num));
			tvFactAmount.setText("实际支付￥" + Utils.formatDouble2(price * num));
			break;
		}
	}
}
