/*
 * Shows the user's card orders in a pull-to-refresh list, loaded page by page from the server with
 * operation code 5602. onCreate builds the list and adapter, then fetches page 1. onRefresh and
 * onLoadMore set the page counter begin and call the same fetch. Its success callback parses each
 * JSON entry with Gson into the shared cardOrderList that backs the adapter.
 */
package com.bravavan.haha.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterCardOrder;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.CreateCardOrderResponse;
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
 * 卡券订单列表
 */
public class CardOrderActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private AdapterCardOrder adapterCardOrder;
	private XListView xListView;
	private List<CreateCardOrderResponse> cardOrderList;
	/**
	 * Page number sent as PAGE; 1 is the first page and each load-more adds one, so after two
	 * load-mores the next request asks for page 3.
	 */
	private int begin=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);

		setContentView(R.layout.activity_card_order);
		findViewsInit();
		getCardOrderList();
	}

	private void findViewsInit() {
		setTitles("订单列表");

		xListView = (XListView) findViewById(R.id.xlv_card_list);
		// The adapter holds this same list instance, so later changes to it only need
		// notifyDataSetChanged rather than a new adapter.
		cardOrderList = new ArrayList<>();
		adapterCardOrder = new AdapterCardOrder(this, cardOrderList);
		xListView.setAdapter(adapterCardOrder);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		// Load-more starts off here; only pull-to-refresh is enabled by this method.
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(this);
	}

	/**
	 * 获取订单列表
	 */
	protected void getCardOrderList() {
		Map<String, String> map = new HashMap<>();
		map.put("PAGE", String.valueOf(begin));
		map.put("OP", "5602");
		AsynHttpRequest.httpPost(pd, this, Const.BASE_URL,
				map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
					@Override
					public void onRequestSuccess(JSONArray obj, String descript) {
						try {
							int len = obj.length();
							Utils.onLoad(true, len, xListView);

								// Page 1 replaces the list, on the first load or a refresh; any
								// later page is appended to what is already shown.
								if(begin==1)
								{
									cardOrderList.clear();
								}

								for (int i=0;i<len;i++)
								{
									JSONObject jsonObject = obj.getJSONObject(i);
									CreateCardOrderResponse cardOrder = new Gson().fromJson(jsonObject.toString().trim(),CreateCardOrderResponse.class);
									cardOrderList.add(cardOrder);
								}

								adapterCardOrder.notifyDataSetChanged();
								// The empty view is attached only after a successful response, so
								// it does not appear while the first request is still pending.
								xListView.setEmptyView(findViewById(R.id.empty));
						}catch (Exception e){
							e.printStackTrace();
						}
					}
					@Override
					public void onRequestFail(String status, String descript) {
						Utils.showToast(CardOrderActivity.this, descript);
						Utils.onLoad(false, 0, xListView);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
						Utils.showToast(CardOrderActivity.this, "请求失败或解析数据错误");
						Utils.onLoad(false, 0, xListView);
					}
				});
	}

	/**
	 * xListView的点击事件
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CreateCardOrderResponse cardOrder = (CreateCardOrderResponse) parent.getItemAtPosition(position);
	}


	@Override
	public void onRefresh() {
		// Clears the inherited pd before the request is sent; onLoadMore does the same.
		pd = null;
		begin=1;
		getCardOrderList();
	}

	@Override
	public void onLoadMore() {
		pd = null;
		begin++;
		getCardOrderList();
	}
}
