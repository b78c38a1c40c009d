/*
 * Shows a paged questionnaire list from the server in an XListView with pull-to-refresh. Load-more
 * is switched off in findViewsInit, although onLoadMore still handles it. begin holds the page
 * number sent as PAGE: page 1 replaces the list and later pages append to it. Tapping an item
 * opens QuestionListActivity with the item's ID as "qid", and a RESULT_OK from that screen reloads
 * the list from page 1.
 */
package com.bravavan.haha.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterAsk;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.AskListResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

public class AskListActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener{
	/**
	 * Page index starting at 1. It is reset to 1 on refresh and on return from a question list,
	 * and incremented by onLoadMore.
	 */
	private int begin=1;
	private XListView xListView;
	private AdapterAsk adapterAsk;
	private List<AskListResponse> askList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_sale_list);
		findViewsInit();
		getAskList();
	}

	private void findViewsInit() {
		setTitles("知识问卷");
		xListView=(XListView) findViewById(R.id.xlv_sale_list);
		askList=new ArrayList<AskListResponse>();
		adapterAsk=new AdapterAsk(this, askList);
		xListView.setAdapter(adapterAsk);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(this);
	}

	protected void getAskList() {
		Map<String,String> map=new HashMap<String, String>();
		map.put("OP", "5000");
		map.put("PAGE", String.valueOf(begin));
		AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
			@Override
			public void onRequestSuccess(JSONArray obj, String descript) {
				try {
					int size = obj.length();
					// Called with the number of items received before the list changes; the
					// failure paths call it with false and 0.
					Utils.onLoad(true, size, xListView);
					// Only the first page clears the list, so page 2 onward appends to what is
					// already shown.
					if(begin==1)
						askList.clear();
					for (int i = 0; i < size; i++) {
						JSONObject jsonObject=obj.getJSONObject(i);
						AskListResponse askListResponse = new Gson().fromJson(jsonObject.toString().trim(), AskListResponse.class);
						askList.add(askListResponse);
					}
					adapterAsk.notifyDataSetChanged();
					xListView.setEmptyView(findViewById(R.id.empty));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String status, String descript) {
				Utils.showToast(AskListActivity.this, descript);
				Utils.onLoad(false, 0, xListView);
			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isNoNet, int httpStatusCode,byte[] rawData, Map<String, String> httpHeaders) {
				Utils.showToast(AskListActivity.this, "请求失败或解析数据错误");
				Utils.onLoad(false, 0, xListView);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AskListResponse askListResponse=(AskListResponse) parent.getItemAtPosition(position);
		startActivityForResult(new Intent(AskListActivity.this, QuestionListActivity.class).putExtra("qid", askListResponse.ID), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==0&&resultCode==Activity.RESULT_OK){
			begin=1;
			getAskList();
		}
	}
	
	@Override
	public void onRefresh() {
		// pd is set to null before the request, as in onLoadMore. Setting begin back to 1 makes
		// the response clear the list before refilling it.
		pd=null;
		begin=1;
		getAskList();
	}

	@Override
	public void onLoadMore() {
		pd=null;
		// Moves to the next page. Its response is appended because begin is no longer 1.
		begin++;
		getAskList();
	}
}
