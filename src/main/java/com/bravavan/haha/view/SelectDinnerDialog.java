/*
 * Lists the options for one product, loaded from the server, and opens GoDetailsActivity for the
 * one tapped. findViewsInit builds the empty list and its AdapterDinner. getDinner then posts the
 * product id and fills the list on success. pid, mzsmStr, type and gid come in through the
 * constructor and are passed unchanged to the started activity, together with the tapped item's
 * fields.
 */
package com.bravavan.haha.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterDinner;
import com.bravavan.haha.base.BaseFragmentActivity;
import com.bravavan.haha.home.GoDetailsActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.DinnerResponse;
import com.bravavan.haha.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

public class SelectDinnerDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView listView;
	private List<DinnerResponse> list;
	private String pid;
	private String mzsmStr;
	private int type;
	private String gid;
	private AdapterDinner adapterDinner;
	private Context context;

	public SelectDinnerDialog(Context context, String pid, String mzsmStr,
			int type, String gid) {
		super(context, R.style.ShareDialog);
		this.context = context;
		this.pid = pid;
		this.mzsmStr = mzsmStr;
		this.type = type;
		this.gid = gid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_dinner);
		findViewsInit();
		// findViewsInit has just created the list, so it is empty here and the load always starts;
		// it must run first, or list would still be null.
		if (list.size() == 0) {
			getDinner();
		}

	}

	private void findViewsInit() {
		listView = (ListView) findViewById(R.id.xlv_sale_list);
		list = new ArrayList<DinnerResponse>();
		adapterDinner = new AdapterDinner(context, list, type);
		listView.setAdapter(adapterDinner);
		listView.setOnItemClickListener(this);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.tv_myinfo_photo_cancel).setOnClickListener(this);
	}

	protected void getDinner() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("PRODUCTID", pid);
		map.put("OP", "5592");
		AsynHttpRequest.httpPost(null, context,
				Const.BASE_URL, map,
				JSONArray.class,
				new JsonHttpRepSuccessListener<JSONArray>() {

					@Override
					public void onRequestSuccess(JSONArray obj, String descript) {
						try {
							int size = obj.length();
							// Clearing first means a later response replaces the items instead of
							// being appended to them.
							list.clear();
							for (int i = 0; i < size; i++) {
								JSONObject jsonObject = obj.getJSONObject(i);
								DinnerResponse dinnerResponse = new Gson()
										.fromJson(jsonObject.toString().trim(),
												DinnerResponse.class);
								list.add(dinnerResponse);
							}
							// If an element fails to parse, the catch below ends the loop, leaving
							// the items added so far in list without this refresh.
							adapterDinner.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String status, String descript) {
						// The server answered but reported a failure; its description is shown as
						// given.
						Utils.showToast(context, descript);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
						// A network failure or an unreadable reply shows one fixed message,
						// whatever the status code.
						Utils.showToast(context, "请求失败或解析数据错误");
					}
				});
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		switch (i) {
		case R.id.tv_myinfo_photo_cancel:
			dismiss();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DinnerResponse dinnerResponse = (DinnerResponse) parent
				.getItemAtPosition(position);
		// MAXPERSON and MINPERSON become manNum and childNum; an empty value gives 0, and a
		// non-numeric one throws.
		int manNum = Utils.isEmpty(dinnerResponse.MAXPERSON) ? 0 : Integer
				.valueOf(dinnerResponse.MAXPERSON);
		int childNum = Utils.isEmpty(dinnerResponse.MINPERSON) ? 0 : Integer
				.valueOf(dinnerResponse.MINPERSON);
		((BaseFragmentActivity) context).startActivityForResult(new Intent(
				context, GoDetailsActivity.class).putExtra("pid", pid)
				.putExtra("mzsm", mzsmStr)
				.putExtra("title", dinnerResponse.TITLE)
				.putExtra("mid", dinnerResponse.ID)
				.putExtra("type", dinnerResponse.TYPE)
				.putExtra("otype", String.valueOf(type))
				.putExtra("manNum", manNum).putExtra("childNum", childNum)
				.putExtra("gid", gid)
				.putExtra("tip", dinnerResponse.CONTENT), 0);
		// The activity was started with request code 0 on context, which must be a
		// BaseFragmentActivity for the cast to work, so the result returns to that host.
		dismiss();
	}
}
