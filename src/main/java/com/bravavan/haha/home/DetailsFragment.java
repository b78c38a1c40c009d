/*
 * Shows the trip itinerary for one product as a list. On the first onCreateView the layout is
 * inflated and cached, and the list view is wired to an adapter over a list owned by this
 * fragment. A POST then fetches the itinerary using the "pid" fragment argument. The success
 * callback clears and refills that same list and notifies the adapter, so the adapter and the
 * fragment must keep sharing one list instance.
 */
package com.bravavan.haha.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterTripDetails;
import com.bravavan.haha.base.BaseFragment;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.TripDetailsResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

/**
 * 行程详情列表
 */
@SuppressLint("InflateParams")
public class DetailsFragment extends BaseFragment {

	private View view;
	private MyListView myListView;
	private List<TripDetailsResponse> tripDetailsList;
	private AdapterTripDetails adapterTripDetails;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation, so returning to the fragment reuses
		// the layout and does not fetch again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_list, null);
			findViewsInit(view);
			getTripDetailsList();
		}
		return view;
	}

	/** 加载id，基础设置 */
	private void findViewsInit(View view) {
		myListView = (MyListView) view.findViewById(R.id.mlv_list);
		tripDetailsList = new ArrayList<TripDetailsResponse>();
		// The adapter receives the same list object that the success callback clears and fills,
		// which is why notifyDataSetChanged alone refreshes the rows.
		adapterTripDetails = new AdapterTripDetails(activity, tripDetailsList);
		myListView.setAdapter(adapterTripDetails);
	}

	/** 获取行程详情数据 */
	protected void getTripDetailsList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("OP", "5560");
		// The fragment must be created with an arguments Bundle that holds "pid"; without a
		// Bundle, getArguments() returns null and this line throws.
		map.put("PRODUCTID", getArguments().getString("pid"));
		AsynHttpRequest
				.httpPost(
						pd,
						activity,
						Const.BASE_URL,
						map,
						JSONArray.class,
						new JsonHttpRepSuccessListener<JSONArray>() {
							@Override
							public void onRequestSuccess(JSONArray obj,
									String descript) {
								try {
									// Clearing first means a repeated load replaces the rows
									// instead of appending to them.
									tripDetailsList.clear();
									JSONObject jsonObject;
									TripDetailsResponse tripDetailsResponse;
									int size = obj.length();
									for (int i = 0; i < size; i++) {
										jsonObject = obj.getJSONObject(i);
										// Each element is turned back into text and parsed with
										// Gson. If element i throws, elements before i stay in the
										// list and the notify below is skipped.
										tripDetailsResponse = new Gson().fromJson(
												jsonObject.toString().trim(),
												TripDetailsResponse.class);
										tripDetailsList.add(tripDetailsResponse);
									}
									adapterTripDetails.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onRequestFail(String status,
									String descript) {
								Utils.showToast(activity, descript);
							}
						}, new JsonHttpRepFailListener() {
							@Override
							public void onError(boolean isNoNet,
									int httpStatusCode, byte[] rawData,
									Map<String, String> httpHeaders) {
								Utils.showToast(activity, "请求失败或解析数据错误");
							}
						});
	}

}
