/*
 * Shows the third level of an area picker: it posts the code from the launching intent and fills a
 * list with the areas the server returns. A tap hands that area's name and code back as the
 * activity result. The list is created once in findViewsInit and shared with the adapter, so
 * getCity refills it in place and then notifies the adapter. findViewsInit must therefore run
 * before getCity.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterArea;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.GetCityResponse;
import com.bravavan.haha.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import com.bravavan.haha.net.Const;

public class SelectArea3Activity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private ListView listView;
	private AdapterArea adapterArea;
	/**
	 * Backing list owned by adapterArea; it is cleared and refilled in place so the adapter keeps
	 * seeing the same reference.
	 */
	private List<GetCityResponse> distList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_select_area);
		findViewsInit();
		getCity();
	}

	private void findViewsInit() {
		// The title comes from the name extra, while the code extra drives the request in getCity.
		setTitles(getIntent().getStringExtra("name"));
		
		listView = (ListView) findViewById(R.id.lv_select_area);
		distList = new ArrayList<GetCityResponse>();
		adapterArea = new AdapterArea(SelectArea3Activity.this, distList);
		listView.setAdapter(adapterArea);
		listView.setOnItemClickListener(this);
	}
	
	public void getCity() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("OP", "1024");
		// Parent area code from the launching intent; with LEVEL 3 the query asks for entries
		// below that code.
		map.put("CODE", getIntent().getStringExtra("code"));
		map.put("LEVEL", "3");
		AsynHttpRequest.httpPost(pd, SelectArea3Activity.this, Const.BASE_URL, 
				map, JSONArray.class, 
				new JsonHttpRepSuccessListener<JSONArray>() {

			@Override
			public void onRequestSuccess(JSONArray obj, String descript) {
				try {
					// Clearing first means a repeated response replaces the rows instead of
					// appending to them.
					distList.clear();
					int size = obj.length();
					for (int i = 0; i < size; ++i) {
						Gson gson = new Gson();
						GetCityResponse getCityResponse = gson.fromJson(obj.getJSONObject(i).toString(),
								new TypeToken<GetCityResponse>() {
								}.getType());
						distList.add(getCityResponse);
					}
					adapterArea.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String status, String descript) {
				Utils.showToast(SelectArea3Activity.this, descript);
			}
		}, new JsonHttpRepFailListener() {

			@Override
			public void onError(boolean isNoNet, int httpStatusCode,
					byte[] rawData, Map<String, String> httpHeaders) {
				Utils.showToast(SelectArea3Activity.this, "请求失败或解析数据错误");

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The row is read through the adapter view, so the item is the GetCityResponse at that
		// position in distList.
		GetCityResponse data = (GetCityResponse) arg0.getItemAtPosition(arg2);
		Intent intent = new Intent();
		intent.putExtra("distr", data.NAME);
		intent.putExtra("distrCode", data.CODE);
		// The extras keys distr and distrCode are the names the caller must read from the returned
		// intent.
		setResult(RESULT_OK, intent);
		finish();
	}
}
