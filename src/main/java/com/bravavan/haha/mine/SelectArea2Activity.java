/*
 * Lists areas fetched from the server at LEVEL 2 below the code passed in the launching intent,
 * and opens SelectArea3Activity for the entry the user taps. The tapped name and code are kept in
 * city and cCode until that screen returns a result for request code 0. They are then combined
 * with the distr and distrCode extras from that result and handed back to this activity's caller,
 * after which this screen finishes.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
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
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

public class SelectArea2Activity extends BaseActivity implements
		AdapterView.OnItemClickListener {


	private AdapterArea adapterArea;
	private ListView listView;
	private List<GetCityResponse> cityList;
	/**
	 * Both are set in onItemClick and read in onActivityResult, so they must hold the last tapped
	 * entry until SelectArea3Activity returns.
	 */
	private String city, cCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_select_area);
		findViewsInit();
		getCity();
	}
	
	private void findViewsInit() {
		// The screen title comes from the name extra of the launching intent.
		setTitles(getIntent().getStringExtra("name"));
		listView = (ListView) findViewById(R.id.lv_select_area);
		cityList = new ArrayList<GetCityResponse>();
		adapterArea = new AdapterArea(this, cityList);
		listView.setAdapter(adapterArea);
		listView.setOnItemClickListener(this);
	}

	public void getCity() {
		Map<String, String> map = new HashMap<>();
		map.put("OP", "1024");
		// CODE is taken from the code extra of the launching intent; LEVEL is fixed at 2.
		map.put("CODE", getIntent().getStringExtra("code"));
		map.put("LEVEL", "2");
		AsynHttpRequest.httpPost(pd, this, Const.BASE_URL,
				map, JSONArray.class,
				new JsonHttpRepSuccessListener<JSONArray>() {

					@Override
					public void onRequestSuccess(JSONArray obj, String descript) {
						try {
							// The list is replaced on every success; this screen has no paging.
							cityList.clear();
							int size = obj.length();
							for (int i = 0; i < size; i++) {
								JSONObject jsonObject = obj
										.getJSONObject(i);
								GetCityResponse cityResponse = new Gson().fromJson(jsonObject.toString(),
										GetCityResponse.class);
								cityList.add(cityResponse);
							}
							adapterArea.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String status, String descript) {
						Utils.showToast(SelectArea2Activity.this, descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						Utils.showToast(SelectArea2Activity.this, "请求失败或解析数据错误");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for the request code 0 launch made in onItemClick is handled. Any
		// other result leaves this screen open so another entry can be chosen.
		if (resultCode == RESULT_OK && requestCode == 0) {
			String distr = data.getStringExtra("distr");
			String distrCode = data.getStringExtra("distrCode");
			Intent intent = new Intent();
			intent.putExtra("city", city);
			intent.putExtra("cityCode", cCode);
			intent.putExtra("distr", distr);
			intent.putExtra("distrCode", distrCode);
			// The result carries four extras: city and cityCode from this screen, and distr and
			// distrCode passed through from SelectArea3Activity.
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped entry is read through getItemAtPosition and cast to GetCityResponse, and its
		// NAME and CODE are passed on to SelectArea3Activity.
		GetCityResponse data = (GetCityResponse) parent
				.getItemAtPosition(position);
		city = data.NAME;
		cCode = data.CODE;
		startActivityForResult((new Intent(SelectArea2Activity.this,
				SelectArea3Activity.class)).putExtra("name", city)
				.putExtra("code", cCode), 0);
	}

}
