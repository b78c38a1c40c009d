/*
 * Shows the user's saved addresses in a list loaded from the server, and opens EditAddrActivity to
 * add a new one. The list is reloaded when that screen returns RESULT_OK. A public static instance
 * points at the live activity from onCreate until onDestroy, and the "flag" extra is kept in a
 * public field. Leaving by the title back button or by the hardware back key reports RESULT_OK to
 * the caller.
 */
package com.bravavan.haha.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterAddr;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.GetAddrResponse;
import com.bravavan.haha.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

public class AddrActivity extends BaseActivity{

	private ListView listView;
	private AdapterAddr adapterAddr;
	public static AddrActivity instance;
	private List<GetAddrResponse> list;
	public String flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		instance=this;
		setContentView(R.layout.activity_addr);
		findViewsInit();
		getAddr();
	}

	private void findViewsInit() {
		setTitles("地址管理");
		flag=getIntent().getStringExtra("flag");
		listView=(ListView) findViewById(R.id.lv_addr);
		list=new ArrayList<GetAddrResponse>();
		// The adapter holds this same list object, so getAddr refills it in place and then only
		// notifies. Replacing the list would detach it from the adapter.
		adapterAddr=new AdapterAddr(this, list);
		listView.setAdapter(adapterAddr);
		findViewById(R.id.btn_addr_add_new).setOnClickListener(this);
	}

	@Override
	public void back(View v) {
		setResult(Activity.RESULT_OK);
		super.back(v);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handled here rather than by default so the result is set before finish; returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(Activity.RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void getAddr() {
		Map<String,String> map=new HashMap<String, String>();
		map.put("OP", "6000");
		AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
			@Override
			public void onRequestSuccess(JSONArray obj, String descript) {
				try {
					// Cleared before the refill, so a reload after adding an address replaces the
					// entries rather than appending to them.
					if(list!=null)
						list.clear();
					int size = obj.length();
					for (int i = 0; i < size; i++) {
						JSONObject jsonObject=obj.getJSONObject(i);
						GetAddrResponse getAddrResponse = new Gson().fromJson(jsonObject.toString(), GetAddrResponse.class);
						list.add(getAddrResponse);
					}
					adapterAddr.notifyDataSetChanged();
					// The empty view is attached only after a response arrives, so no empty state
					// is shown before the first load.
					listView.setEmptyView(findViewById(R.id.empty));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String status, String descript) {
				Utils.showToast(AddrActivity.this, descript);
			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isNoNet, int httpStatusCode,byte[] rawData, Map<String, String> httpHeaders) {
				Utils.showToast(AddrActivity.this, "请求失败或解析数据错误");
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one used to start EditAddrActivity in onClick.
		if(requestCode==0&&resultCode==Activity.RESULT_OK){
			getAddr();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so the static field does not keep a destroyed activity reachable.
		instance=null;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_addr_add_new:
			startActivityForResult(new Intent(AddrActivity.this, EditAddrActivity.class).putExtra("flag","add"), 0);
			break;
		default:
			break;
		}
	}
}
