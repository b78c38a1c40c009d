/*
 * Collects travellers and contact details for one priced product, keeps a running total, submits
 * the order and then opens payment. On start it reads the product, price and counts from the
 * launching intent and fetches the product's tip text and image. Travellers come back from the add
 * or select screens under request code 0. Each one becomes a row in llayoutMan and its id goes
 * into midList, and the row count times the unit price gives totalPrice. Submit checks the rule
 * box, the rows, the name and the phone, then posts midList joined by underscores. When payment
 * returns OK under code 1, this screen also closes with OK.
 */
package com.bravavan.haha.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.mine.AddPeopleActivity;
import com.bravavan.haha.mine.MyPeopleListActivity;
import com.bravavan.haha.mine.SpTipActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.CreateOrderResponse;
import com.bravavan.haha.response.DinnerResponse;
import com.bravavan.haha.response.PeopleResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.ShowTipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

public class ConfirmOrderActivity extends BaseActivity{
	
	private LinearLayout llayoutMan;//出行人布局
	private TextView tvManCount;
	private TextView tvManTitle;
	private TextView tvManTitle2;
	private TextView tvManPrice;
	private TextView tvTotalPrice;
	private EditText etName;
	private EditText etPhone;
	private EditText etRemark;
	
	private String pid;
	private String title;
	private String dateStr;
	private String manTipStr;
	private String otype;
	private String priceId;
	private ImageView ivMan;
	
	private CheckBox checkBox;
	
	/**
	 * Adult and child counts from the launching intent; they are only used for the label under the
	 * product title.
	 */
	public int manNum;
	public int childNum;
	/**
	 * Filled from each returned traveller and pruned on delete, while the order request reads
	 * midList.
	 */
	public List<String> peopleIdArray;//选择的出行人id
	/**
	 * Traveller ids in the order they were added, with no repeats; createOrder joins them with
	 * underscores into TRIPUSER.
	 */
	public List<String> midList;
	/**
	 * Row count times price, recomputed on every add and delete and sent as AMOUNT; it stays 0
	 * until the first traveller arrives.
	 */
	public double totalPrice;
	/**
	 * Unit price from the "price" extra, 0 when the extra is absent.
	 */
	public double price;
	/**
	 * Optional group id, sent as GROUPID only when non-empty.
	 */
	private String gid;
	
	/**
	 * Holds the live screen from onCreate until onDestroy and is null at other times.
	 */
	public static ConfirmOrderActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_confirm_order);
		findViewsInit();
		// Runs after the views are bound because its callback writes into ivMan and manTipStr.
		getProductDinner();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	private void findViewsInit() {
		setTitles("订单信息");
		// Every order input comes from the launching intent; the price id is read under the key
		// "pID", and the product id under "pid".
		pid = getIntent().getStringExtra("pid");
		title = getIntent().getStringExtra("title");
		price = getIntent().getDoubleExtra("price", 0);
		dateStr = getIntent().getStringExtra("date");
		manNum = getIntent().getIntExtra("manNum", 0);
		childNum = getIntent().getIntExtra("childNum", 0);
		gid = getIntent().getStringExtra("gid");
		otype = getIntent().getStringExtra("otype");
		priceId = getIntent().getStringExtra("pID");
		
		llayoutMan = (LinearLayout) findViewById(R.id.llayout_confirm_order_man);
		tvManCount = (TextView) findViewById(R.id.tv_confirm_order_man_count);
		findViewById(R.id.tv_confirm_order_select_man).setOnClickListener(this);
		findViewById(R.id.tv_confirm_order_add_man).setOnClickListener(this);
		findViewById(R.id.btn_confirm_order_submit).setOnClickListener(this);
		findViewById(R.id.tv_confirm_order_man_tip).setOnClickListener(this);
		findViewById(R.id.tv_confirm_order_info).setOnClickListener(this);
		
		tvManTitle = (TextView) findViewById(R.id.tv_confirm_order_man_title);
		tvManPrice = (TextView) findViewById(R.id.tv_confirm_order_man_price);
		tvTotalPrice = (TextView) findViewById(R.id.tv_confirm_order_total_price);
		
		tvManTitle.setText(title);
		tvManPrice.setText("￥" + price);
		// Until a traveller is added the total shows a single unit price; addMember replaces it
		// with rows times price.
		tvTotalPrice.setText("实际支付￥" + Utils.formatDouble2(price));
		
		etName = (EditText) findViewById(R.id.et_confirm_order_name);
		etPhone = (EditText) findViewById(R.id.et_confirm_order_phone);
		etRemark = (EditText) findViewById(R.id.et_confirm_order_remark);
		
		peopleIdArray = new ArrayList<String>();
		
		findViewById(R.id.tv_confirm_order_rule).setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.cb_confirm_order_rule);
		
		midList = new ArrayList<String>();
		ivMan = (ImageView) findViewById(R.id.iv_confirm_order_man_head);
		tvManTitle2 = (TextView) findViewById(R.id.tv_confirm_order_man_title2);
		// When both counts are non-zero, the child text is set last and is the one shown.
		if(manNum != 0){
			tvManTitle2.setText(manNum + "个成人");
		}
		if(childNum != 0){
			tvManTitle2.setText(childNum + "个儿童");
		}
	}
	
	/**
	 * 获取产品提示内容及图片
	 */
	protected void getProductDinner() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("PRODUCTID", pid);
		// OP 5592 fetches this product's tip entries; the reply is handled as a JSON array.
		map.put("OP", "5592");
		AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {

			@Override
			public void onRequestSuccess(JSONArray jsonArray, String message) {
				try{
					// Entries of type 1 or 0 each overwrite manTipStr and the image, so the last
					// matching entry wins; entries of any other type are ignored.
					int size = jsonArray.length();
					for(int i = 0; i < size; i++){
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						DinnerResponse response = new Gson().fromJson(jsonObject.toString().trim(), DinnerResponse.class);
						if(response.TYPE.equals("1")){
							manTipStr = response.CONTENT;
							//图片显示
							Utils.showImage(ConfirmOrderActivity.this, response.PIMG, R.drawable.no_pic_fang, ivMan);
						}else if(response.TYPE.equals("0")){
							manTipStr = response.CONTENT;
							//图片显示
							Utils.showImage(ConfirmOrderActivity.this, response.PIMG, R.drawable.no_pic_fang, ivMan);
						}
					}
				}catch(Exception e){
					// A parse failure leaves manTipStr as it was, which is null if nothing has
					// matched yet; tapping the tip then passes null.
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String errorMsg, String message) {
				Utils.showToast(ConfirmOrderActivity.this, message);
			}
			
		}, new JsonHttpRepFailListener() {
			
			@Override
			public void onError(boolean failRequest, int statusCode, byte[] bytes, Map<String, String> arg3) {
				Utils.showToast(ConfirmOrderActivity.this, "请求失败或解析数据错误");
			}
		});
	}
	
	/**
	 * Inflates one row per returned traveller and shows the national id, or the passport when the
	 * id is empty. It then recomputes the count and the total from the number of rows. Example:
	 * price 199.5 and three rows give totalPrice 598.5.
	 */
	private void addMember(final PeopleResponse response){
		
		View view = getLayoutInflater().inflate(R.layout.adapter_member, null);
		
		TextView name = (TextView) view.findViewById(R.id.tv_adapter_member_name);
		name.setText(response.NAME);
		
		TextView idCard = (TextView) view.findViewById(R.id.tv_adapter_member_id);
		idCard.setText(Utils.isEmpty(response.IDCARD) ? "护照/其他证件：" + response.POSSPORT : "身份证：" + response.IDCARD);
		
		TextView dinner = (TextView) view.findViewById(R.id.tv_adapter_member_dinner);
		TextView tvPhone = (TextView) view.findViewById(R.id.tv_adapter_member_phone);
		tvPhone.setText("出生日期：" + response.BIRTHDAY);
		// A repeated id is not added to midList again, but the row is still added and counted.
		if(!midList.contains(response.TRAVEL_PERSON_ID)){
			midList.add(response.TRAVEL_PERSON_ID);
		}
		dinner.setText("成人");
		
		llayoutMan.addView(view);
		
		// A long press offers to delete this row; the listener keeps the traveller and its row
		// view for the dialog.
		view.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showDelDialog(response, v);
				return false;
			}
		});
		
		tvManCount.setText(llayoutMan.getChildCount() + "名");
		totalPrice = llayoutMan.getChildCount() * this.price;
		tvTotalPrice.setText("实际支付￥" + Utils.formatDouble2(totalPrice));
	}
	
	/**
	 * 显示删除dialog
	 */
	private void showDelDialog(final PeopleResponse response, final View view) {
		
		// On confirm, the traveller's id is dropped from both lists and the given row removed,
		// then the count and total are recomputed from the remaining rows; cancel leaves
		// everything unchanged.
		ShowTipDialog dialog = new ShowTipDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("确定要删除此出行人吗？");
		dialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
			
			@Override
			public void onCancel() {}
		});
		dialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
			
			@Override
			public void onConfirm() {
				if(peopleIdArray.contains(response.TRAVEL_PERSON_ID)){
					peopleIdArray.remove(response.TRAVEL_PERSON_ID);
				}
				if(midList.contains(response.TRAVEL_PERSON_ID)){
					midList.remove(response.TRAVEL_PERSON_ID);
				}
				llayoutMan.removeView(view);
				totalPrice = llayoutMan.getChildCount() * ConfirmOrderActivity.this.price;
				//重新设置人数和价格
				tvManCount.setText(llayoutMan.getChildCount() + "名");
				tvTotalPrice.setText("实际支付￥" + Utils.formatDouble2(totalPrice));
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so backing out of the add or select screen leaves the list
		// untouched.
		if(resultCode == RESULT_OK){
			if(requestCode == 0){
				//添加出行人返回
				PeopleResponse response = (PeopleResponse) data.getSerializableExtra("people");
				if(!peopleIdArray.contains(response.TRAVEL_PERSON_ID)){
					peopleIdArray.add(response.TRAVEL_PERSON_ID);
				}
				addMember(response);
			}else if(requestCode == 1){//提交订单成功，进入支付页面，支付返回
				// Payment finished, so OK is passed back to whatever started this screen and the
				// screen closes.
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * 提交订单
	 */
	protected void createOrder() {
		// Validation order is rows, then contact name, then phone; the first failure shows a toast
		// and stops without any request.
		if(llayoutMan.getChildCount() == 0){
			Utils.showToast(this, "请添加出行人");
			return;
		}
		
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
		
		// Rebuilt on every submit so ids from an earlier attempt are not repeated. Example: ids a,
		// b, c build a_b_c_, which the trim below turns into a_b_c.
		manSb = new StringBuffer();
		int s = midList.size();
		for(int index = 0; index < s; index++){
			manSb.append(midList.get(index));
			manSb.append("_");
		}
		
		final String remarkStr = etRemark.getText().toString().trim();
		String ids = manSb.toString();
			if(ids.endsWith("_")){
				ids = ids.substring(0, ids.length() - 1);
			}
			
			Map<String, String> map = new HashMap<String, String>();
			if(!Utils.isEmpty(gid)){
				map.put("GROUPID", gid);
			}
			map.put("ISDOGROUP", otype);
			map.put("PRICEID", priceId);
			map.put("TRIPUSER", ids);
			// The order count is fixed at 1; AMOUNT is totalPrice passed through formatDouble2.
			map.put("ORDERNUM", "1");
			map.put("AMOUNT", Utils.formatDouble2(this.totalPrice));
			map.put("SOURCE", "Android");
			map.put("NOTE", remarkStr);
			map.put("PHONE", phoneStr);
			map.put("CONTACTNAME", nameStr);
			map.put("PRODUCTID", pid);
			// OP 5593 creates the order; its reply is parsed as CreateOrderResponse.
			map.put("OP", "5593");
			AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, CreateOrderResponse.class, new JsonHttpRepSuccessListener<CreateOrderResponse>() {

				@Override
				public void onRequestSuccess(CreateOrderResponse response,
						String message) {
					try{
						Utils.showToast(ConfirmOrderActivity.this, message);
						//提交订单成功，进入支付页面
						Intent intent = new Intent(ConfirmOrderActivity.this, PayActivity.class);
						intent.putExtra("oid", response.ID);
						intent.putExtra("total", response.AMOUNT);
						intent.putExtra("pid", pid);
						intent.putExtra("ocode", response.ORDERCODE);
						intent.putExtra("oname", title);
						intent.putExtra("odate", dateStr);
						// Request code 1 routes payment's OK result to onActivityResult, which
						// then closes this screen.
						startActivityForResult(intent, 1);
					}catch(Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestFail(String errorMsg, String message) {
					Utils.showToast(ConfirmOrderActivity.this, message);
				}
				
			}, new JsonHttpRepFailListener() {
				
				@Override
				public void onError(boolean failRequest, int statusCode, byte[] bytes, Map<String, String> arg3) {
					Utils.showToast(ConfirmOrderActivity.this, "请求失败或解析数据错误");
				}
			});
	}
	
	/**
	 * Used only inside createOrder and replaced on each call.
	 */
	private StringBuffer manSb;
	
	/**
	 * Calls OP 1006 for the saved travellers only to pick the next screen: with none saved it
	 * opens the add form, otherwise the list in select mode. Both use request code 0, so the
	 * chosen traveller arrives in onActivityResult.
	 */
	protected void getMyPeopleList(final int type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("OP", "1006");
		AsynHttpRequest.httpPost(null, this, Const.BASE_URL, map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {

			@Override
			public void onRequestSuccess(JSONArray array, String message) {
				try{
					int size = array.length();
					if(size == 0){//添加出行人
						startActivityForResult(new Intent(ConfirmOrderActivity.this, AddPeopleActivity.class).putExtra("flag", "add"), 0);
					}else{//选择出行人
						startActivityForResult(new Intent(ConfirmOrderActivity.this, MyPeopleListActivity.class).putExtra("flag", "select"), 0);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String errorMsg, String message) {
				Utils.showToast(ConfirmOrderActivity.this, message);
			}
			
		}, new JsonHttpRepFailListener() {
			
			@Override
			public void onError(boolean failRequest, int statusCode, byte[] bytes, Map<String, String> arg3) {
				Utils.showToast(ConfirmOrderActivity.this, "请求失败或解析数据错误");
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
			startActivity(new Intent(ConfirmOrderActivity.this, QXWebViewActivity.class).putExtra("tip", getIntent().getStringExtra("mzsm")));
			break;
		case R.id.tv_confirm_order_man_tip:
			startActivity(new Intent(ConfirmOrderActivity.this, TipActivity.class).putExtra("tip", manTipStr));
			break;
		case R.id.tv_confirm_order_select_man:
			//选择出行人
			getMyPeopleList(0);
			break;
		case R.id.tv_confirm_order_add_man:
			//添加出行人
			startActivityForResult(new Intent(this, AddPeopleActivity.class).putExtra("flag", "add"), 0);
			break;
		case R.id.btn_confirm_order_submit:
			//提交订单
			if(checkBox.isChecked()){
				createOrder();
			}else{
				Utils.showToast(this, "请先阅读并同意特别提示、取消条款等重要条款");
			}
			break;
		}
	}
}
