/*
 * Lets a user redeem a code, either typed into a text field or returned by a scanning screen, and
 * shows a pull-to-refresh list of redemption records fetched from the server. Both ways of
 * redeeming post the code with the same OP value. On success they reset begin to 1, reload the
 * list and scroll to the top. Scanning first checks camera and storage permissions, and
 * CaptureActivity is started with request code 0, either directly or from the permission result
 * callback. Its code string comes back through onActivityResult. List fetches share the begin
 * field with the refresh and load-more callbacks, and that field decides whether a response
 * replaces hxList or extends it.
 */
package com.bravavan.haha.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.activity.ShowRuleActivity;
import com.bravavan.haha.adapter.AdapterHX;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.HXResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

public class SJHeXiaoActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Request code for the combined camera and storage permission request;
	 * onRequestPermissionsResult matches on it before opening the scanner.
	 */
	private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 0x03;
	
	private AdapterHX adapterHX;
	private List<HXResponse> hxList;
	private EditText etExchange;
	/**
	 * Page counter: 1 means the next list response replaces hxList, any higher value appends to
	 * it. onRefresh and both redeem success callbacks reset it, and onLoadMore increments it.
	 */
	private int begin = 1;
	private XListView xListView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_sj_hexiao);
		findViewsInit();
		getHXList();
	}
	
	private void findViewsInit() {
		setTitles("核销");
		setRightMenu("核销规则");
		xListView = (XListView) findViewById(R.id.xlv_hexiao_list);
		// hxList goes to the adapter once and is afterwards only cleared and appended to, never
		// reassigned, with notifyDataSetChanged called after each change.
		hxList = new ArrayList<HXResponse>();
		adapterHX = new AdapterHX(SJHeXiaoActivity.this, hxList);
		xListView.setAdapter(adapterHX);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		etExchange = (EditText) findViewById(R.id.et_hexiao_input);
		// The activity handles clicks for both the scan icon and the exchange button; onClick
		// dispatches them by view id.
		findViewById(R.id.iv_hexiao_sao).setOnClickListener(this);
		findViewById(R.id.btn_hexiao_exchange).setOnClickListener(this);
	}
	
	/**
	 * Posts the list request and, on success, turns each element of the returned array into an
	 * HXResponse with Gson and adds it to hxList.
	 */
	protected void getHXList() {
		Map<String, String> map = new HashMap<>();
		map.put("OP", "5611");
		AsynHttpRequest.httpPost(pd, SJHeXiaoActivity.this, Const.BASE_URL,
				map, JSONArray.class,
				new JsonHttpRepSuccessListener<JSONArray>() {

					@Override
					public void onRequestSuccess(JSONArray obj, String descript) {
						try {
							int size = obj.length();
							// Reports success and the number of returned items to Utils.onLoad for
							// xListView before the list itself is touched.
							Utils.onLoad(true, size, xListView);
							// Only a first-page fetch discards old rows. For example, after
							// onLoadMore sets begin to 2, the new items are appended after the
							// existing ones.
							if (begin == 1) {
								hxList.clear();
							}

							for (int i = 0; i < size; i++) {
								JSONObject jsonObject = obj
										.getJSONObject(i);
								HXResponse hxResponse = new Gson().fromJson(jsonObject.toString().trim(),
										HXResponse.class);
								hxList.add(hxResponse);
							}
							adapterHX.notifyDataSetChanged();
							// The empty placeholder is attached only once a response has arrived,
							// so it is not shown while the first request is still pending.
							xListView.setEmptyView(findViewById(R.id.empty));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String status, String descript) {
						Utils.showToast(SJHeXiaoActivity.this, descript);
						Utils.onLoad(false, 0, xListView);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						Utils.showToast(SJHeXiaoActivity.this, "请求失败或解析数据错误");
						Utils.onLoad(false, 0, xListView);
					}
				});
	}


	
	@Override
	public void onRefresh() {
		pd = null;
		// Restarting at 1 makes the next successful response clear hxList before adding.
		begin = 1;
		getHXList();
	}

	@Override
	public void onLoadMore() {
		pd = null;
		// Advancing the counter makes the next response append instead of replacing.
		begin++;
		getHXList();
	}
	
	/**
	 * Redeems the code typed into etExchange. Input that is empty after trimming is rejected with
	 * a toast, and no request is sent.
	 */
	protected void exchange() {
		String codeStr = etExchange.getText().toString().trim();
		if (Utils.isEmpty(codeStr)) {
			Utils.showToast(SJHeXiaoActivity.this, "请输入核销券码");
			return;
		}
		
		Map<String, String> map = new HashMap<>();
		map.put("CODE", codeStr);
		map.put("OP", "5595");
		AsynHttpRequest.httpPost(pd, SJHeXiaoActivity.this, Const.BASE_URL,
				map, JSONArray.class,
				new JsonHttpRepSuccessListener<JSONArray>() {

					@Override
					public void onRequestSuccess(JSONArray obj, String descript) {
						try {
							// On success the field is cleared, begin is reset and the list is
							// reloaded from the first page. setSelection(0) scrolls to the top
							// right away, before the reload returns.
							Utils.showToast(SJHeXiaoActivity.this, descript);
							etExchange.setText("");
							begin = 1;
							getHXList();
							xListView.setSelection(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String status, String descript) {
						Utils.showToast(SJHeXiaoActivity.this, descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						Utils.showToast(SJHeXiaoActivity.this, "请求失败或解析数据错误");
					}
				});
	}


	/**
	 * Starts CaptureActivity with request code 0 only if both camera access and external-storage
	 * reads are already granted; otherwise it asks for both in one request.
	 */
	public void autoObtainCameraPermission() {

		if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED&&
				ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){

			startActivityForResult(new Intent(this, CaptureActivity.class), 0);

		} else {

			// This returns true when camera access was denied before without a request to stop
			// asking. A toast notes that, and the permission request below is made either way.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.CAMERA)) {

				Utils.showToast(this, "您已经拒绝过一次");
			}
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);//自定义的code
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case CAMERA_PERMISSIONS_REQUEST_CODE:
				// Only grantResults[0], the camera entry because it comes first in the requested
				// array, is checked; the storage result does not affect whether the scanner opens.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					//允许权限，调起相机扫码。
					startActivityForResult(new Intent(this, CaptureActivity.class), 0);

				} else {
					//拒绝权限，弹出提示框。
					Utils.showToast(this, "请允许打开相机！！");
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Sends the same redeem request as exchange, but for a code from the scanner, so there is no
	 * empty check and no input field to clear.
	 */
	protected void autoExchange(String code) {
		Map<String, String> map = new HashMap<>();
		map.put("CODE", code);
		map.put("OP", "5595");
		AsynHttpRequest.httpPost(pd, SJHeXiaoActivity.this, Const.BASE_URL,
				map, JSONArray.class,
				new JsonHttpRepSuccessListener<JSONArray>() {

					@Override
					public void onRequestSuccess(JSONArray obj, String descript) {
						try {
							Utils.showToast(SJHeXiaoActivity.this, descript);
							begin = 1;
							getHXList();
							xListView.setSelection(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String status, String descript) {
						Utils.showToast(SJHeXiaoActivity.this, descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
										byte[] rawData, Map<String, String> httpHeaders) {
						Utils.showToast(SJHeXiaoActivity.this, "请求失败或解析数据错误");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one both scanner launches use; the scanned text is read from the
		// codeStr extra and redeemed immediately.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String code = data.getStringExtra("codeStr");
			autoExchange(code);
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles every click first, then this screen dispatches by view id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_hexiao_sao:
			autoObtainCameraPermission();
			break;

		case R.id.btn_hexiao_exchange:
			exchange();
			break;
			
		case R.id.flayout_view_title:
			startActivity(new Intent(SJHeXiaoActivity.this, ShowRuleActivity.class)
					.putExtra("index", 2));
			break;
		}
	}

}
