/*
 * Shows a paged list of sign records in an XListView. getSignRecord posts the page number held in
 * begin, and its success handler replaces the list when begin is 1 and appends to it otherwise.
 * onRefresh resets begin to 1 and onLoadMore increments it before refetching. begin therefore
 * decides both the requested page and whether old rows are kept. Pull-to-refresh is enabled in
 * findViewsInit, while load-more starts disabled.
 */
package com.bravavan.haha.mine;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterSignRecord;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.SignRecordResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

/**
 * 
 * 签到记录
 *
 */
public class SignRecordActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView xListView;
	private AdapterSignRecord adapterSignRecord;
	/**
	 * Shared with adapterSignRecord, so rows added here appear after notifyDataSetChanged.
	 */
	private List<SignRecordResponse> signRecordList;
	
	/**
	 * Page number sent as PAGE; it starts at 1, and 1 is the page that replaces rather than
	 * appends.
	 */
	private int begin = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_sale_list);
		findViewsInit();
		getSignRecord();
	}
	
	private void findViewsInit() {
		setTitles("签到记录");
		
		xListView = (XListView) findViewById(R.id.xlv_sale_list);
		signRecordList = new ArrayList<SignRecordResponse>();
		adapterSignRecord = new AdapterSignRecord(SignRecordActivity.this, signRecordList);
		xListView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
		xListView.setDividerHeight(Utils.dip2px(this, 7.5f));
		xListView.setAdapter(adapterSignRecord);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		// Load-more begins disabled, so at first only the refresh gesture can trigger a request.
		xListView.setPullLoadEnable(false);
	}
	
	protected void getSignRecord() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("OP", "5567");
		map.put("PAGE", String.valueOf(begin));
		
		AsynHttpRequest.httpPost(pd, SignRecordActivity.this, Const.BASE_URL, 
				map, JSONArray.class, 
				new JsonHttpRepSuccessListener<JSONArray>() {

			@Override
			public void onRequestSuccess(JSONArray obj, String descript) {
				try {
					int size = obj.length();
					// Receives this page's row count before the rows are added.
					Utils.onLoad(true, size, xListView);
					// Page 1 replaces the existing rows and later pages append, so after pages 1
					// and 2 the list holds both pages' rows.
					if (begin == 1) {
						signRecordList.clear();
					}
					
					for (int i = 0; i < size; ++i) {
						JSONObject jsonObject = obj.getJSONObject(i);
						Gson gson = new Gson();
						// Each element is trimmed and parsed on its own; an exception stops the
						// loop and is caught below, leaving the rows added so far.
						SignRecordResponse signRecordResponse = gson.fromJson(jsonObject.toString().trim(), 
								new TypeToken<SignRecordResponse>() {
								}.getType());
						signRecordList.add(signRecordResponse);
					}
					adapterSignRecord.notifyDataSetChanged();
					// The empty view is attached only after a response arrives, so it cannot show
					// before the first load completes.
					xListView.setEmptyView(findViewById(R.id.empty));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String status, String descript) {
				Utils.showToast(SignRecordActivity.this, descript);
			}
		}, new JsonHttpRepFailListener() {

			@Override
			public void onError(boolean isNoNet, int httpStatusCode,
					byte[] rawData, Map<String, String> httpHeaders) {
				Utils.showToast(SignRecordActivity.this, "请求失败或解析数据错误");

			}
		});
	}

	@Override
	public void onRefresh() {
		// pd is cleared before pull-driven requests, so httpPost receives null for it here, unlike
		// the first load from onCreate.
		pd = null;
		begin = 1;
		getSignRecord();
	}

	@Override
	public void onLoadMore() {
		pd = null;
		// Advances to the next page; begin is not rolled back if the request fails, so the next
		// load-more asks for the page after it.
		begin = begin + 1;
		getSignRecord();
	}
}
