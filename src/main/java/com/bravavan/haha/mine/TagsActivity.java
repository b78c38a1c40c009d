/*
 * Lets the user pick tags from a grid and hands the choice back to the caller. onCreate binds the
 * grid to tagsList through AdapterClassic and then fetches the tags with TYPE 1. showTags fills
 * that shared list and preselects the ids from the comma-separated "tags" extra by adding them to
 * the adapter's classicIdList. The save click joins classicIdList back into a comma-separated
 * string and returns it as "tags" with RESULT_OK, so the selection lives only in the adapter.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterClassic;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.TypeResponse;
import com.bravavan.haha.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

public class TagsActivity extends BaseActivity {

	private GridView gridView;// 网格
	private AdapterClassic adapterClassic;

	/**
	 * This is the list instance the adapter reads; it is filled in place and the adapter notified,
	 * and it is never replaced.
	 */
	private List<TypeResponse> tagsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_tags);
		findViewsInit();
		getTags();
	}

	private void findViewsInit() {
		setTitles("圈子");
		setRightMenu("保存");
		gridView = (GridView) findViewById(R.id.gv_tags);
		tagsList = new ArrayList<TypeResponse>();
		adapterClassic = new AdapterClassic(TagsActivity.this, tagsList);
		gridView.setAdapter(adapterClassic);
	}

	protected void getTags() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TYPE", "1");
		map.put("OP", "1014");
		AsynHttpRequest.httpPost(pd, TagsActivity.this, Const.BASE_URL, map,
				JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
					@Override
					public void onRequestSuccess(JSONArray obj, String descript) {
						try {
							showTags(obj);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String status, String descript) {
						Utils.showToast(TagsActivity.this, descript);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						Utils.showToast(TagsActivity.this, "请求失败或解析数据错误");
					}
				});
	}

	/**
	 * Rebuilds tagsList from the response, converting each array element with Gson, then marks the
	 * preselected ids. Empty pieces of the extra are skipped: "3,,7" splits into "3", "" and "7",
	 * and only 3 and 7 are added. Any exception is caught and printed.
	 */
	private void showTags(JSONArray obj) {
		try {
			if (tagsList != null) {
				tagsList.clear();
			}
			int size = obj.length();
			for (int i = 0; i < size; i++) {
				JSONObject jsonObj = obj.getJSONObject(i);
				TypeResponse tag = new Gson().fromJson(jsonObj.toString().trim(), TypeResponse.class);
				tagsList.add(tag);
			}
			String tagStr = getIntent().getStringExtra("tags");
			String[] tagsIDStr = tagStr.split(",");
			int tagLength = tagsIDStr.length;
			for (int j = 0; j < tagLength; j++) {
				if (!tagsIDStr[j].isEmpty())
					adapterClassic.classicIdList.add(tagsIDStr[j]);
			}
			adapterClassic.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins classicIdList in order, with commas between entries and no trailing separator. For
	 * example, "3" and "7" give "3,7", and an empty selection gives an empty string.
	 */
	private String getTagStr() {
		StringBuffer stringBuffer = new StringBuffer();

		int length = adapterClassic.classicIdList.size();
		for (int i = 0; i < length; i++) {
			stringBuffer.append(adapterClassic.classicIdList.get(i));
			if (i != length - 1) {
				stringBuffer.append(",");
			}
		}
		return stringBuffer.toString();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Returns the joined ids to the caller with RESULT_OK and closes the screen.
		case R.id.flayout_view_title:// 保存
			Intent  intent = new Intent();
			intent.putExtra("tags", getTagStr());
			setResult(RESULT_OK,intent);
			finish();
			break;

		default:
			break;
		}
	}
}
