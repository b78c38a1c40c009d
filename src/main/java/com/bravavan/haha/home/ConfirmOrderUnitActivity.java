/*
 * Confirms a tour order. It reads the product, price and head counts from the launching Intent,
 * lets the user attach travellers picked or created in other screens, and posts the order.
 * Travellers come back through onActivityResult with request code 0. There addMember files each
 * one as an adult or a child row by the age from its birthday and records its ID in midList, the
 * list that is actually submitted. A long press on a row deletes it through showDelDialog.
 * Submitting runs createOrder, and its success opens the pay screen with request code 1; when that
 * screen returns OK, this activity finishes with OK too.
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
import com.bravavan.haha.response.PeopleResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.ShowTipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import com.bravavan.haha.net.Const;

public class ConfirmOrderUnitActivity extends BaseActivity {
	/** 订单信息 */
	private TextView tvManTitle, tvManPrice, tvManCount, tvChildCount,tvManTitle2,
			tvTotalPrice;
	/** 联系人，联系电话，备注 */
	private EditText etName, etPhone, etRemark;
	private CheckBox checkBox;
	private LinearLayout llayoutMan, llayoutChild;
	/**
	 * Set in onCreate and cleared in onDestroy, so other code can reach the live screen and sees
	 * null once it is gone.
	 */
	public static ConfirmOrderUnitActivity instance = null;
	/**
	 * Selected travellers split at age 18 in onActivityResult, kept apart from the rows shown in
	 * the two layouts.
	 */
	public List<PeopleResponse> manArray, childArray;
	/** 预订人数 */
	public int manNum, childNum;
	/** 已选择的出行人ID */
	public List<String> peopleIdArray, midList;
	/** 预订价格 */
	public double price;
	/** 价格ID */
	private String priceId;
	/** 订单类型（ISDOGROUP） */
	private String otype, tmpTip;
	/**
	 * pid and gid come from the Intent; gid is optional and is only sent as GROUPID when
	 * non-empty.
	 */
	private String title, dateStr, pid, gid;
	/**
	 * Rebuilt from scratch on each submit, so IDs from an earlier attempt never carry over.
	 */
	private StringBuffer manSb;
	private ImageView ivMan;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_confirm_order_unit);
		findViewsInit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	/** 加载id，基础配置 */
	private void findViewsInit() {
		setTitles("订单信息");
		pid = getIntent().getStringExtra("pid");
		gid = getIntent().getStringExtra("gid");
		title = getIntent().getStringExtra("title");
		// Defaults to 0 when the extra is absent; the raw double is shown at the unit price, while
		// the total goes through Utils.formatDouble2.
		price = getIntent().getDoubleExtra("price", 0);
		dateStr = getIntent().getStringExtra("date");
		manNum = getIntent().getIntExtra("manNum", 0);
		childNum = getIntent().getIntExtra("childNum", 0);
		priceId = getIntent().getStringExtra("pID");
		otype = getIntent().getStringExtra("otype");
		tmpTip = getIntent().getStringExtra("tip");
		llayoutMan = (LinearLayout) findViewById(R.id.llayout_confirm_order_man);
		llayoutChild = (LinearLayout) findViewById(R.id.llayout_confirm_order_child);
		tvManCount = (TextView) findViewById(R.id.tv_confirm_order_man_count);
		tvChildCount = (TextView) findViewById(R.id.tv_confirm_order_child_count);
		findViewById(R.id.tv_confirm_order_select_man).setOnClickListener(this);
		findViewById(R.id.tv_confirm_order_add_man).setOnClickListener(this);
		findViewById(R.id.tv_confirm_order_select_child)
				.setOnClickListener(this);
		findViewById(R.id.tv_confirm_order_add_child).setOnClickListener(this);
		findViewById(R.id.btn_confirm_order_submit).setOnClickListener(this);
		findViewById(R.id.tv_confirm_order_man_tip).setOnClickListener(this);
		findViewById(R.id.tv_confirm_order_info).setOnClickListener(this);
		tvManTitle = (TextView) findViewById(R.id.tv_confirm_order_man_title);
		tvManPrice = (TextView) findViewById(R.id.tv_confirm_order_man_price);
		tvTotalPrice = (TextView) findViewById(R.id.tv_confirm_order_total_price);
		tvManTitle.setText(title);
		tvManPrice.setText("￥" + price);
		etName = (EditText) findViewById(R.id.et_confirm_order_name);
		etPhone = (EditText) findViewById(R.id.et_confirm_order_phone);
		etRemark = (EditText) findViewById(R.id.et_confirm_order_remark);
		// The lists are created here, before any result can arrive, because addMember,
		// showDelDialog and onActivityResult all use them without null checks.
		peopleIdArray = new ArrayList<String>();
		manArray = new ArrayList<PeopleResponse>();
		childArray = new ArrayList<PeopleResponse>();
		findViewById(R.id.tv_confirm_order_rule).setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.cb_confirm_order_rule);
		midList = new ArrayList<String>();
		ivMan = (ImageView) findViewById(R.id.iv_confirm_order_man_head);
		tvManTitle2 = (TextView) findViewById(R.id.tv_confirm_order_man_title2);
		// The counts are only displayed; createOrder sends ORDERNUM 1 and the traveller ID string,
		// not these numbers.
		tvManTitle2.setText(manNum + "个成人" + childNum + "个儿童");
		tvTotalPrice.setText("实际支付￥" + Utils.formatDouble2(price));

	}

	/** 出行人信息list中添加成员 */
	private void addMember(final PeopleResponse peopleResponse) {
		// Inflated without a parent, so the row is attached only when addView puts it in the adult
		// or child layout.
		View view = getLayoutInflater().inflate(R.layout.adapter_member, null);
		TextView tvName = (TextView) view
				.findViewById(R.id.tv_adapter_member_name);// 姓名
		tvName.setText(peopleResponse.NAME);
		TextView tvIdCard = (TextView) view
				.findViewById(R.id.tv_adapter_member_id);// 证件
		tvIdCard.setText((!Utils.isEmpty(peopleResponse.IDCARD)) ? "身份证："+peopleResponse.IDCARD
				: "护照/其他证件："+peopleResponse.POSSPORT);
		TextView tvDinner = (TextView) view
				.findViewById(R.id.tv_adapter_member_dinner);// 类型
		TextView tvPhone = (TextView) view
				.findViewById(R.id.tv_adapter_member_phone);// 出生日期
		tvPhone.setText("出生日期："+peopleResponse.BIRTHDAY);
		// Stays -1 if the birthday can't be parsed, and then the row is added to neither layout.
		// An age of 17 gives code 1 (child), 18 gives code 0 (adult).
		int code = -1;
		try {
			if (Utils.getCurrentAgeByBirthdate(peopleResponse.BIRTHDAY) < 18)
				code = 1;
			else
				code = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (code == 0) {
			// The contains check keeps each traveller ID only once in midList, whichever age group
			// it lands in.
			if (!midList.contains(peopleResponse.TRAVEL_PERSON_ID))
				midList.add(peopleResponse.TRAVEL_PERSON_ID);
			tvDinner.setText("成人");
			llayoutMan.addView(view);

			// The listener captures this exact row, so a confirmed delete removes only the row
			// that was long-pressed; returning false leaves the long click unconsumed.
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showDelDialog(peopleResponse, view);
					return false;
				}
			});
			// The count label is read from the layout's children, so it always matches the rows on
			// screen.
			tvManCount.setText(llayoutMan.getChildCount() + "名");
		} else if (code == 1) {
			if (!midList.contains(peopleResponse.TRAVEL_PERSON_ID))
				midList.add(peopleResponse.TRAVEL_PERSON_ID);
			tvDinner.setText("儿童");
			llayoutChild.addView(view);
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showDelDialog(peopleResponse, view);
					return false;
				}
			});
			tvChildCount.setText(llayoutChild.getChildCount() + "名");
		}
	}

	/** 删除提示 */
	private void showDelDialog(final PeopleResponse peopleResponse,
			final View view) {
		ShowTipDialog showTipDialog = new ShowTipDialog(this);
		showTipDialog.setTitle("提示");
		showTipDialog.setMessage("确定要删除此出行人吗？");
		showTipDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
			@Override
			public void onCancel() {
			}
		});
		showTipDialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				// The person may sit in either age group, so every collection is checked;
				// List.remove(Object) drops the first equal element.
				if (peopleIdArray.contains(peopleResponse.TRAVEL_PERSON_ID)) {
					peopleIdArray.remove(peopleResponse.TRAVEL_PERSON_ID);
				}
				if (midList.contains(peopleResponse.TRAVEL_PERSON_ID))
					midList.remove(peopleResponse.TRAVEL_PERSON_ID);
				if (manArray.contains(peopleResponse))
					manArray.remove(peopleResponse);
				if (childArray.contains(peopleResponse))
					childArray.remove(peopleResponse);
				// The row lives in only one of the two layouts; ViewGroup.removeView on a view
				// that is not its child does nothing.
				llayoutMan.removeView(view);
				llayoutChild.removeView(view);
				tvManCount.setText(llayoutMan.getChildCount() + "名");
				tvChildCount.setText(llayoutChild.getChildCount()+ "名");
			}
		});
		showTipDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes act only on RESULT_OK; a cancelled pick or payment leaves the screen
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				// The picker screens are expected to return the chosen traveller as the
				// serializable extra "people".
				PeopleResponse peopleResponse = (PeopleResponse) data
						.getSerializableExtra("people");
				if (!peopleIdArray.contains(peopleResponse.TRAVEL_PERSON_ID))
					peopleIdArray.add(peopleResponse.TRAVEL_PERSON_ID);
				addMember(peopleResponse);
				try {
					// The split (>17 adult, <=17 child) matches addMember's <18 test. If parsing
					// the birthday throws, the person goes into neither list.
					if (Utils.getCurrentAgeByBirthdate(peopleResponse.BIRTHDAY) > 17&& !manArray.contains(peopleResponse)) 
						manArray.add(peopleResponse);
					if (Utils.getCurrentAgeByBirthdate(peopleResponse.BIRTHDAY) <= 17&& !childArray.contains(peopleResponse))
						childArray.add(peopleResponse);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 1) {
				// Request code 1 is the pay screen started from createOrder; its OK is passed on
				// to this screen's caller and this screen closes.
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/** 创建订单 */
	protected void createOrder() {
		// The check uses the layouts' child counts, not the lists, so only travellers that got a
		// row count as added.
		if (llayoutMan.getChildCount() == 0 && llayoutChild.getChildCount() == 0) {
			Utils.showToast(this, "请添加出行人");
			return;
		} else {
			
			// Each missing field stops the submit with its own toast, in this order: travellers,
			// then contact name, then phone.
			String nameStr = etName.getText().toString().trim();
			if(Utils.isEmpty(nameStr)){
				Utils.showToast(this, "请输入联系人");
				return;
			}
			String phoneStr = etPhone.getText().toString().trim();
			if(Utils.isEmpty(phoneStr)){
				Utils.showToast(this, "请输入联系电话");
				return;
			}
			// IDs are joined with "_", so midList ["a","b"] gives "a_b_", which becomes "a_b" once
			// the trailing underscore is cut below.
			manSb = new StringBuffer();
			int sizeM = midList.size();
			for (int i = 0; i < sizeM; i++) {
				manSb.append(midList.get(i)).append("_");
			}

			String remarkStr = etRemark.getText().toString().trim();
			String ids = manSb.toString();
			// An empty midList gives an empty string, which does not end in "_" and is sent as it
			// is.
			if(ids.endsWith("_"))
				ids = ids.substring(0, ids.length()-1);
			Map<String, String> map = new HashMap<String, String>();
			if (!Utils.isEmpty(gid))
				map.put("GROUPID", gid);
			map.put("ISDOGROUP", otype);
			map.put("PRICEID", priceId);
			map.put("TRIPUSER", ids);
			// The whole booking is one order line; the price comes from the Intent and is not
			// recomputed from the travellers.
			map.put("ORDERNUM", "1");
			map.put("AMOUNT", Utils.formatDouble2(price));
			map.put("SOURCE", "Android");
			map.put("NOTE", remarkStr);
			map.put("PHONE", phoneStr);
			map.put("CONTACTNAME",nameStr);
			map.put("PRODUCTID", pid);
			// OP selects the server operation; 5593 is the order-creation call, and
			// getMyPeopleList uses 1006 against the same base URL.
			map.put("OP", "5593");

			AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map,
					CreateOrderResponse.class,
					new JsonHttpRepSuccessListener<CreateOrderResponse>() {
						@Override
						public void onRequestSuccess(CreateOrderResponse obj,
								String descript) {
							// The order ID, amount and code come from the server response, while
							// title, date, pid and gid are passed through from this screen's
							// Intent. Request code 1 ties the result back to onActivityResult.
							try {
								Utils.showToast(ConfirmOrderUnitActivity.this,
										descript);
								Intent intent = new Intent(
										ConfirmOrderUnitActivity.this,
										PayActivity.class);
								intent.putExtra("oid", obj.ID);
								intent.putExtra("total", obj.AMOUNT);
								intent.putExtra("pid", pid);
								intent.putExtra("ocode", obj.ORDERCODE);
								intent.putExtra("oname", title);
								intent.putExtra("odate", dateStr);
								intent.putExtra("isUnit", true);
								intent.putExtra("gid", gid);
								startActivityForResult(intent, 1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onRequestFail(String status,
								String descript) {
							// onRequestFail shows the server's own message, while onError covers
							// transport or parse failures with a fixed message.
							Utils.showToast(ConfirmOrderUnitActivity.this,
									descript);
						}
					}, new JsonHttpRepFailListener() {
						@Override
						public void onError(boolean isNoNet, int httpStatusCode,
								byte[] rawData, Map<String, String> httpHeaders) {
							Utils.showToast(ConfirmOrderUnitActivity.this,
									"请求失败或解析数据错误");
						}
					});
		}
	}

	/** 获取出行人列表 type:0 大人，1小孩 */
	protected void getMyPeopleList(final int type) {
		// The traveller list is fetched only to pick the next screen. An empty array opens
		// AddPeopleActivity, and any entries open MyPeopleListActivity in select mode; both use
		// request code 0. Null is passed where createOrder passes pd.
		Map<String, String> map = new HashMap<String, String>();
		map.put("OP", "1006");
		AsynHttpRequest
				.httpPost(
						null,
						this,
						Const.BASE_URL,
						map,
						JSONArray.class,
						new JsonHttpRepSuccessListener<JSONArray>() {
							@Override
							public void onRequestSuccess(JSONArray obj,
									String descript) {
								try {
									int size = obj.length();
									if (size == 0) {
										// 添加出行人
										startActivityForResult(new Intent(
												ConfirmOrderUnitActivity.this,
												AddPeopleActivity.class).putExtra(
												"flag", "add"), 0);
									} else {
										// 跳转到选择出行人页面
										startActivityForResult(
												new Intent(
														ConfirmOrderUnitActivity.this,
														MyPeopleListActivity.class)
														.putExtra("flag", "select"),
												0);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onRequestFail(String status,
									String descript) {
								Utils.showToast(ConfirmOrderUnitActivity.this,
										descript);
							}
						}, new JsonHttpRepFailListener() {
							@Override
							public void onError(boolean isNoNet,
									int httpStatusCode, byte[] rawData,
									Map<String, String> httpHeaders) {
								Utils.showToast(ConfirmOrderUnitActivity.this,
										"请求失败或解析数据错误");
							}
						});

	}

	@Override
	public void onClick(View v) {
		// The base class's click handling runs before the ids below are matched.
		super.onClick(v);
		switch (v.getId()) {
		// Both add buttons open the same screen; whether the new traveller is an adult or a child
		// is decided afterwards from the birthday.
		case R.id.tv_confirm_order_add_child:// 儿童-添加出行人
		case R.id.tv_confirm_order_add_man:// 成人-添加出行人
			startActivityForResult(
					new Intent(this, AddPeopleActivity.class).putExtra("flag",
							"add"), 0);
			break;
		case R.id.tv_confirm_order_select_child:// 儿童-选择出行人
			getMyPeopleList(1);
			break;
		case R.id.tv_confirm_order_select_man:// 成人-选择出行人
			getMyPeopleList(0);
			break;

		case R.id.btn_confirm_order_submit:// 提交订单
			// The rules checkbox must be ticked before createOrder runs at all.
			if (checkBox.isChecked())
				createOrder();
			else {
				Utils.showToast(ConfirmOrderUnitActivity.this,
						"请先阅读并同意特别提示、取消条款等重要条款");
			}
			break;
		case R.id.tv_confirm_order_man_tip:// 成人-提示
			startActivity(new Intent(this, TipActivity.class).putExtra("tip",
					tmpTip));
			break;
		// The launching Intent's "mzsm" extra is passed on under the key "tip".
		case R.id.tv_confirm_order_info:
			startActivity(new Intent(this, QXWebViewActivity.class)
					.putExtra("tip", getIntent().getStringExtra("mzsm")));
			break;
		case R.id.tv_confirm_order_rule:
			startActivity(new Intent(this, SpTipActivity.class));
			break;
		}
	}

}
