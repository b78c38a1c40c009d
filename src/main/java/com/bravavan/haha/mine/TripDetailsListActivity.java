/*
 * Shows the detail entries of one trip, fetched once for the product id in the "pid" extra, which
 * TripListActivity supplies on item tap. It reuses the sale list layout but turns off both
 * pull-to-refresh and load-more, so the single request from onCreate is the only load. A
 * successful response clears tripDetailsList and refills it from the JSON array, and
 * adapterTripDetails, which shares that list, is then notified.
 */
package com.bravavan.haha.mine;

import android.os.Bundle;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterTripDetails;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.TripDetailsResponse;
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
 * 行程详情
 */
public class TripDetailsListActivity extends BaseActivity {

	private XListView xListView;
	private AdapterTripDetails adapterTripDetails;
	private List<TripDetailsResponse> tripDetailsList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_sale_list);

		findViewsInit();
		getTripDetails();
	}
	private void findViewsInit() {
		setTitles("行程详情");
		xListView = (XListView) findViewById(R.id.xlv_sale_list);
		// Created before the adapter, so the adapter and the success callback work on one list
		// instance.
		tripDetailsList = new ArrayList<TripDetailsResponse>();
		adapterTripDetails = new AdapterTripDetails(TripDetailsListActivity.this, tripDetailsList);
		xListView.setAdapter(adapterTripDetails);
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
	}
	/**
	 * 获取行程详情
	 */
	protected void getTripDetails() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("OP", "4009");
		map.put("PRODUCTID", getIntent().getStringExtra("pid"));
		AsynHttpRequest.httpPost(pd, TripDetailsListActivity.this, Const.BASE_URL, map, JSONArray.class,
				new JsonHttpRepSuccessListener<JSONArray>() {
			@Override
			public void onRequestSuccess(JSONArray obj, String descript) {
				try {
					// Cleared first so that a response replaces entries rather than appending to
					// them; each array element is converted to TripDetailsResponse with Gson.
					tripDetailsList.clear();
					int size = obj.length();
					for (int i = 0; i < size; i++) {
						JSONObject jsonObject = obj.getJSONObject(i);
						TripDetailsResponse tripDetailsResponse = new Gson().fromJson(jsonObject.toString().trim(),TripDetailsResponse.class);
						tripDetailsList.add(tripDetailsResponse);
					}
					adapterTripDetails.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onRequestFail(String status, String descript) {
				// A server-side failure only shows its message; the list keeps whatever it already
				// held.
				Utils.showToast(TripDetailsListActivity.this, descript);
			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
					Map<String, String> httpHeaders) {
				Utils.showToast(TripDetailsListActivity.this, "请求失败或解析数据错误");
			}
		});
	}

}
