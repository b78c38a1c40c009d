/*
 * Pages through the user's trips in an XListView and opens a trip's details on tap. begin holds
 * the 1-based page sent as PAGE: onRefresh resets it to 1 and onLoadMore increments it, and both
 * then call getTripList. A page-1 response replaces tripList, any later page is appended to it,
 * and a failed request steps begin back so the same page is requested again next time. Tapping a
 * row starts TripDetailsListActivity with the row's PRODUCTID as "pid".
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterTrip;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.TripResponse;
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
 * 行程列表
 */

public class TripListActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private XListView xListView;
	private AdapterTrip adapterTrip;
	private List<TripResponse> tripList;

	/**
	 * Starts at 1; the failure handlers only decrement it while it is above 1, so it never drops
	 * below 1.
	 */
	private int begin = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_sale_list);

		findViewsInit();
		getTripList();
	}

	private void findViewsInit() {
		setTitles("我的行程");
		xListView = (XListView) findViewById(R.id.xlv_sale_list);
		tripList = new ArrayList<TripResponse>();
		adapterTrip = new AdapterTrip(TripListActivity.this, tripList);
		xListView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
		// White gap of 7.5dp between rows, converted to pixels for the device density.
		xListView.setDividerHeight(Utils.dip2px(TripListActivity.this, 7.5f));
		xListView.setAdapter(adapterTrip);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		// Load-more is disabled here, while pull-to-refresh is enabled.
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(this);
	}

	protected void getTripList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("OP", "4008");
		map.put("PAGE", String.valueOf(begin));
		AsynHttpRequest.httpPost(pd, TripListActivity.this, Const.BASE_URL, map, JSONArray.class,
				new JsonHttpRepSuccessListener<JSONArray>() {
					@Override
					public void onRequestSuccess(JSONArray obj, String descript) {
						try {
							int size = obj.length();
							// The number of rows received is passed to Utils.onLoad before the
							// list is changed.
							Utils.onLoad(true, size, xListView);
							// Only page 1 clears the list, so a refresh replaces the rows and a
							// load-more appends to them.
							if (begin == 1) {
								tripList.clear();
							}
							//拿到数据
							for (int i = 0; i < size; i++) {
								JSONObject jsonObject = obj.getJSONObject(i);
								TripResponse tripResponse = new Gson().fromJson(jsonObject.toString().trim(),TripResponse.class);
								tripList.add(tripResponse);
							}
							adapterTrip.notifyDataSetChanged();
							// The empty view is attached only after a response has been handled.
							xListView.setEmptyView(findViewById(R.id.empty));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onRequestFail(String status, String descript) {
						// Undoes the increment from onLoadMore: if a load-more moved begin from 2
						// to 3 and the request fails, begin returns to 2 and the next load-more
						// asks for page 3 again. Page 1 stays at 1.
						if (begin > 1) {
							begin--;
						}
						Utils.showToast(TripListActivity.this, descript);
						Utils.onLoad(false, 0, xListView);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
						if (begin > 1) {
							begin--;
						}
						Utils.showToast(TripListActivity.this, "请求失败或解析数据错误");
						Utils.onLoad(false, 0, xListView);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row object is taken from the list view at the tapped position rather than by index
		// from tripList.
		TripResponse tripResponse = (TripResponse) parent.getItemAtPosition(position);
		startActivity(new Intent(this, TripDetailsListActivity.class)
					.putExtra("pid", tripResponse.PRODUCTID));
	}

	@Override
	public void onRefresh() {
		// pd is set to null before each refresh or load-more request, and getTripList passes it as
		// the first argument to httpPost.
		pd = null;
		begin = 1;
		getTripList();
	}

	@Override
	public void onLoadMore() {
		pd = null;
		begin++;
		getTripList();
	}

}
