/*
 * Starts the area picker at the top level: it lists the areas returned for code 0 at level 1. A
 * tap stores that area's name and code and opens SelectArea2Activity for a result with request
 * code 0. When that child returns RESULT_OK, onActivityResult merges the stored top-level pair
 * with the city and district extras from the child into one intent and finishes with it. province
 * and pCode carry state from the tap to the result, so onItemClick must set them before the child
 * returns.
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

public class SelectAreaActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private ListView listView;
	private AdapterArea adapterArea;
	private List<GetCityResponse> provinceList;
	/**
	 * Name of the tapped top-level area, kept until the child picker returns.
	 */
	private String province;
	/**
	 * Code of the tapped top-level area, returned as provinceCode.
	 */
	private String pCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_select_area);
		findViewsInit();
		getCity();
	}

	private void findViewsInit() {
		setTitles("选择所在地区");
		
		listView = (ListView) findViewById(R.id.lv_select_area);
		provinceList = new ArrayList<GetCityResponse>();
		adapterArea = new AdapterArea(SelectAreaActivity.this, provinceList);
		listView.setAdapter(adapterArea);
		listView.setOnItemClickListener(this);
	}
	
	public void getCity() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("OP", "1024");
		map.put("CODE", "0"); // 传0获取首层所有省份
		map.put("LEVEL", "1");
		AsynHttpRequest.httpPost(pd, SelectAreaActivity.this, Const.BASE_URL, 
				map, JSONArray.class, 
				new JsonHttpRepSuccessListener<JSONArray>() {

			@Override
			public void onRequestSuccess(JSONArray obj, String descript) {
				try {
					// Refilled in place because adapterArea holds this same list reference.
					provinceList.clear();
					int size = obj.length();
					for (int i = 0; i < size; ++i) {
						Gson gson = new Gson();
						GetCityResponse getCityResponse = gson.fromJson(obj.getJSONObject(i).toString(),
								new TypeToken<GetCityResponse>() {
								}.getType());
						provinceList.add(getCityResponse);
					}
					adapterArea.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String status, String descript) {
				Utils.showToast(SelectAreaActivity.this, descript);
			}
		}, new JsonHttpRepFailListener() {

			@Override
			public void onError(boolean isNoNet, int httpStatusCode,
					byte[] rawData, Map<String, String> httpHeaders) {
				Utils.showToast(SelectAreaActivity.this, "请求失败或解析数据错误");

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is handled, matching the startActivityForResult call below; any
		// result other than RESULT_OK leaves this screen open for another choice.
		if (resultCode == RESULT_OK && requestCode == 0) {
			// These four keys are read from the child's result exactly as named; a missing key
			// yields null in the merged intent.
			String city = data.getStringExtra("city");
			String cityCode = data.getStringExtra("cityCode");
			String distr = data.getStringExtra("distr");
			String distrCode = data.getStringExtra("distrCode");
			// A fresh result holds all six keys, so the caller of this screen receives province,
			// city and district in one step.
			Intent intent = new Intent();
			intent.putExtra("province", province);
			intent.putExtra("provinceCode", pCode);
			intent.putExtra("city", city);
			intent.putExtra("cityCode", cityCode);
			intent.putExtra("distr", distr);
			intent.putExtra("distrCode", distrCode);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		GetCityResponse data = (GetCityResponse) arg0.getItemAtPosition(arg2);
		province = data.NAME;
		pCode = data.CODE;
		// Passes the tapped area's name and code as the name and code extras for the next level,
		// under request code 0.
		startActivityForResult(new Intent(SelectAreaActivity.this, SelectArea2Activity.class).putExtra("name", data.NAME).putExtra("code", data.CODE), 0);
	}
}
