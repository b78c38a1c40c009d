/*
 * Drives a monthly sign-in calendar. findViewsInit sets year and month to the current ones and
 * derives a date range, getSignDate fetches the entries for that range into the grid, and
 * getSignStatus toggles the signed and unsigned panels and the button text. Tapping the button
 * calls sign only while the text is not the signed label, and a successful sign reloads both the
 * calendar and the status. The arrow views step month and year, recompute startTime and endTime,
 * then reload. Those four fields are the state every calendar request reads, so they must be
 * updated before getSignDate runs.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterSignDate;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.SignDate;
import com.bravavan.haha.response.SignResponse;
import com.bravavan.haha.tools.DateUtil;
import com.bravavan.haha.tools.TimeUtil;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.bravavan.haha.net.Const;

/**
 * 签到
 *
 */
public class SignActivity extends BaseActivity {
	
	private MyGridView mgvDate;
	private AdapterSignDate adapterSignDate;
	/**
	 * Shared with adapterSignDate; getSignDate clears and refills it in place.
	 */
	private List<SignDate.SignDateItem> listSignDate;
	public TextView tvMonth;
	public TextView tvSign;
	
	/**
	 * Shown year, changed only when month wraps past 1 or 12.
	 */
	private int year = 0;
	/**
	 * Shown month, kept in the range 1 to 12 by onClick.
	 */
	private int month = 0;
	/**
	 * Range bounds sent as SDATE and EDATE; they stay empty until findViewsInit computes them.
	 */
	private String startTime = "";
	private String endTime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_sign);
		findViewsInit();
		getSignDate();
		getSignStatus();
	}
	
	private void findViewsInit() {
		setTitles("签到");
		setRightMenu("签到记录");
		
		mgvDate = (MyGridView) findViewById(R.id.mgv_sign_date);
		listSignDate = new ArrayList<SignDate.SignDateItem>();
		adapterSignDate = new AdapterSignDate(SignActivity.this, listSignDate);
		mgvDate.setAdapter(adapterSignDate);
		
		tvMonth = (TextView) findViewById(R.id.tv_sign_year_month);
		findViewById(R.id.iv_sign_shang).setOnClickListener(this);
		findViewById(R.id.iv_sign_xia).setOnClickListener(this);
		year = Integer.parseInt(DateUtil.getCurrentYear());
		month = Integer.parseInt(DateUtil.getCurrentMonth());
		// The key given to timeForDate is the year followed directly by the month digits, with no
		// padding or separator. The range starts at the week start computed from the month's first
		// day, so it may begin in the previous month, and it ends on the month's last day.
		startTime = DateUtil.dateToDays(TimeUtil.getFirstDayOfWeek(TimeUtil.getFirstDayOfMonth(DateUtil.timeForDate(year + "" + month))));
		endTime = DateUtil.dateToDays(TimeUtil.getLastDayOfMonth(DateUtil.timeForDate(year + "" + month)));
		tvMonth.setText(year + "年" + month + "月");
		
		tvSign = (TextView) findViewById(R.id.tv_sign_submit);
		tvSign.setOnClickListener(this);
	}
	
	protected void getSignDate() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("OP", "5572");
		map.put("SDATE", startTime);
		map.put("EDATE", endTime);
		AsynHttpRequest.httpPost(pd, SignActivity.this, Const.BASE_URL, 
				map, SignDate.class, 
				new JsonHttpRepSuccessListener<SignDate>() {

			@Override
			public void onRequestSuccess(SignDate obj, String descript) {
				try {
					listSignDate.clear();
					// 前6项中日期大于20的标记为上月
					for(int i=0;i<6;i++){
						// Everything in CREATETIME from index 8 onward is parsed as the day
						// number. For example, a tail of 27 gives 27 > 20 and flags the cell as
						// previous month, while a tail of 03 gives 3 and keeps it in the current
						// month.
						int day=Integer.valueOf(obj.data.get(i).CREATETIME.substring(8));
						obj.data.get(i).isInLastMonth=day>20;
					}
					// The whole response list, flagged entries included, replaces the grid
					// contents.
					listSignDate.addAll(obj.data);
					adapterSignDate.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String status, String descript) {
				Utils.showToast(SignActivity.this, descript);
			}
		}, new JsonHttpRepFailListener() {

			@Override
			public void onError(boolean isNoNet, int httpStatusCode,
					byte[] rawData, Map<String, String> httpHeaders) {
				Utils.showToast(SignActivity.this, "请求失败或解析数据错误");

			}
		});
	}
	
	protected void getSignStatus() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("OP", "5566");
		// The type parameter is what separates this status query from sign, which posts the same
		// OP without it.
		map.put("type", "1");
		AsynHttpRequest.httpPost(pd, SignActivity.this, Const.BASE_URL, 
				map, SignResponse.class, 
				new JsonHttpRepSuccessListener<SignResponse>() {

			@Override
			public void onRequestSuccess(SignResponse obj, String descript) {
				try {
					// STATUS 1 shows the signed panel and sets the label that onClick checks to
					// block a second sign; any other value shows the unsigned panel.
					if (obj.STATUS == 1) {
						findViewById(R.id.flayout_sign_yes).setVisibility(View.VISIBLE);
						findViewById(R.id.flayout_sign_no).setVisibility(View.GONE);
						tvSign.setText("已签到");
					} else {
						findViewById(R.id.flayout_sign_yes).setVisibility(View.GONE);
						findViewById(R.id.flayout_sign_no).setVisibility(View.VISIBLE);
						tvSign.setText("签到");
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String status, String descript) {
				Utils.showToast(SignActivity.this, descript);
			}
		}, new JsonHttpRepFailListener() {

			@Override
			public void onError(boolean isNoNet, int httpStatusCode,
					byte[] rawData, Map<String, String> httpHeaders) {
				Utils.showToast(SignActivity.this, "请求失败或解析数据错误");

			}
		});
	}
	
	protected void sign() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("OP", "5566");
		AsynHttpRequest.httpPost(pd, SignActivity.this, Const.BASE_URL, 
				map, BaseResponse.class, 
				new JsonHttpRepSuccessListener<BaseResponse>() {

			@Override
			public void onRequestSuccess(BaseResponse obj, String descript) {
				try {
					// After success, both the calendar and the status are refetched so the grid
					// and the button reflect the new sign.
					Utils.showToast(SignActivity.this, "签到成功，获取5个淘豆");
					getSignDate();
					getSignStatus();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String status, String descript) {
				Utils.showToast(SignActivity.this, descript);
			}
		}, new JsonHttpRepFailListener() {

			@Override
			public void onError(boolean isNoNet, int httpStatusCode,
					byte[] rawData, Map<String, String> httpHeaders) {
				Utils.showToast(SignActivity.this, "请求失败或解析数据错误");

			}
		});
	}

	@Override
	public void onClick(View v) {
		// BaseActivity handles the click first, since this activity was registered as the click
		// listener in findViewsInit.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.iv_sign_shang:
				// Stepping back from month 1 gives 0, which wraps to month 12 of the previous
				// year.
				month = month - 1;
				if (month < 1) {
					year = year - 1;
					month = 12;
				}
				tvMonth.setText(year + "年" + month + "月");
				// The range is recomputed from the new year and month before the reloads read it.
				startTime = DateUtil.dateToDays(TimeUtil.getFirstDayOfWeek(TimeUtil.getFirstDayOfMonth(DateUtil.timeForDate(year + "" + month))));
				endTime = DateUtil.dateToDays(TimeUtil.getLastDayOfMonth(DateUtil.timeForDate(year + "" + month)));
				getSignDate();
				getSignStatus();
				break;
			case R.id.iv_sign_xia:
				// Stepping forward from month 12 gives 13, which wraps to month 1 of the next
				// year.
				month = month + 1;
				if (month > 12) {
					year = year + 1;
					month = 1;
				}
				tvMonth.setText(year + "年" + month + "月");
				startTime = DateUtil.dateToDays(TimeUtil.getFirstDayOfWeek(TimeUtil.getFirstDayOfMonth(DateUtil.timeForDate(year + "" + month))));
				endTime = DateUtil.dateToDays(TimeUtil.getLastDayOfMonth(DateUtil.timeForDate(year + "" + month)));
				getSignDate();
				getSignStatus();
				break;
			case R.id.tv_sign_submit:
				// Compares against the label that getSignStatus sets, so no request is sent once
				// the status reports signed.
				if (!tvSign.getText().toString().equals("已签到")) {
					sign();
				}
				break;
			case R.id.flayout_view_title:
				// Opens the sign record list.
				startActivity(new Intent(SignActivity.this, SignRecordActivity.class));
				break;
		}
	}
	
}
