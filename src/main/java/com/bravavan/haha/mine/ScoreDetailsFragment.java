/*
 * Shows a paged, pull-to-refresh list of score detail records fetched from the server.
 * onCreateView builds the list once and requests the first page. onRefresh and onLoadMore reset or
 * advance begin, which is sent as PAGE. In the success callback, begin also decides whether
 * detailsList is cleared before the new ScoreDetailsResponse items are appended.
 */
package com.bravavan.haha.mine;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterScoreDetails;
import com.bravavan.haha.base.BaseFragment;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.ScoreDetailsResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

@SuppressLint("InflateParams")
public class ScoreDetailsFragment extends BaseFragment implements
		XListView.IXListViewListener {

	private AdapterScoreDetails adapterScoreDetails;
	private List<ScoreDetailsResponse> detailsList;
	private View view;
	/**
	 * 1-based page number sent as PAGE; a value of 1 also makes the next success replace the list.
	 */
	private int begin = 1;
	private XListView xListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// view is kept in a field, so when the fragment's view is requested again the same
		// inflated tree is returned and no new fetch is started.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_x_list, null);
			findViewsInit(view);
			getDetailsList();
		}
		return view;
	}

	private void findViewsInit(View view) {
		xListView = (XListView) view.findViewById(R.id.xlv_list);
		detailsList = new ArrayList<ScoreDetailsResponse>();
		adapterScoreDetails = new AdapterScoreDetails(activity, detailsList);
		xListView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.white)));
		// Rows are separated by a white gap of 7.5dp, converted to pixels for the device density.
		xListView.setDividerHeight(Utils.dip2px(activity, 7.5f));
		xListView.setAdapter(adapterScoreDetails);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
	}
	
	protected void getDetailsList() {
		Map<String, String> map = new HashMap<>();
		map.put("OP", "5569");
		map.put("PAGE", String.valueOf(begin));
		AsynHttpRequest.httpPost(pd, activity, Const.BASE_URL,
				map, JSONArray.class,
				new JsonHttpRepSuccessListener<JSONArray>() {

					@Override
					public void onRequestSuccess(JSONArray obj, String descript) {
						try {
							int size = obj.length();
							Utils.onLoad(true, size, xListView);
							// For example, PAGE 1 clears the old rows, while after one load-more,
							// PAGE 2 appends after them.
							if (begin == 1) {
								detailsList.clear();
							}
							for (int i = 0; i < size; i++) {
								JSONObject jsonObject = obj
										.getJSONObject(i);
								ScoreDetailsResponse scoreDetailsResponse = new Gson()
										.fromJson(jsonObject.toString()
												.trim(),
												ScoreDetailsResponse.class);
								detailsList.add(scoreDetailsResponse);
							}
							adapterScoreDetails.notifyDataSetChanged();
							// The empty placeholder is looked up in the cached view and attached
							// only after a successful response.
							xListView.setEmptyView(view.findViewById(R.id.empty));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String status, String descript) {
						// Failures leave detailsList unchanged; they show the server's description
						// and report a count of 0 to Utils.onLoad.
						Utils.showToast(activity, descript);
						Utils.onLoad(false, 0, xListView);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						Utils.showToast(activity, "请求失败或解析数据错误");
						Utils.onLoad(false, 0, xListView);
					}
				});
	}

	@Override
	public void onRefresh() {
		pd = null;
		begin = 1;
		getDetailsList();
	}

	@Override
	public void onLoadMore() {
		pd = null;
		// The page advances before the request, so PAGE carries the new number.
		begin++;
		getDetailsList();
	}
}
