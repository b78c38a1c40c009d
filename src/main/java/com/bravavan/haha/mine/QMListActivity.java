/*
 * Fetches one order's code entries, lists them, and offers a refund screen when any entry is
 * refundable. onCreate reads the order code and calls getOrderDetailsPT. On success, that method
 * replaces the rows with ORDERPAR and gathers entries with STATUS 0 into ORDERPARCANTK. It shows
 * the "退款" right menu only when that collection is non-empty. A title-area click hands the whole
 * response to QMTKActivity with request code 0, and a RESULT_OK reply reloads the order.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterQM;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.OrderDetailsResponse;
import com.bravavan.haha.response.QMResponse;
import com.bravavan.haha.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.bravavan.haha.net.Const;

public class QMListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Order code from the "oid" extra, sent as ORDERCODE. It is set in findViewsInit before the
	 * first request.
	 */
	private String ocode;
	private AdapterQM adapterQM;
	/**
	 * Latest successful response. It stays null until one arrives and is what gets passed to
	 * QMTKActivity.
	 */
	private OrderDetailsResponse orderDetailsResponse;
	private List<QMResponse> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_member_list);
		findViewsInit();
		getOrderDetailsPT();
	}

	private void findViewsInit() {
		setTitles("券码");
		ocode = (String) getIntent().getSerializableExtra("oid");
		ListView listView = (ListView) findViewById(R.id.xlv_member_list);
		list = new ArrayList<QMResponse>();
		adapterQM = new AdapterQM(this, list);
		listView.setAdapter(adapterQM);
		listView.setOnItemClickListener(this);
	}

	protected void getOrderDetailsPT() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("OP", "5594");
		map.put("ORDERCODE", ocode);
		AsynHttpRequest.httpPost(pd, this,
				Const.BASE_URL, map,
				OrderDetailsResponse.class,
				new JsonHttpRepSuccessListener<OrderDetailsResponse>() {

					@Override
					public void onRequestSuccess(
							OrderDetailsResponse obj, String descript) {
						try{
							orderDetailsResponse = obj;
							// Clearing first means a reload after a refund replaces the rows
							// instead of duplicating them.
							list.clear();
							list.addAll(obj.ORDERPAR);
							adapterQM.notifyDataSetChanged();
							int size = list.size();
							// STATUS 0 entries are appended to whatever ORDERPARCANTK the response
							// already held, and it is created empty only when absent. For example,
							// statuses 0, 2, 0 add two entries and show the refund menu.
							if (orderDetailsResponse.ORDERPARCANTK == null) {
								orderDetailsResponse.ORDERPARCANTK = new ArrayList<QMResponse>();
							}
							for (int i = 0; i < size; i++) {
								if (list.get(i).STATUS == 0) {
									orderDetailsResponse.ORDERPARCANTK
												.add(list.get(i));
								}
							}
							if (orderDetailsResponse.ORDERPARCANTK.size() > 0) {
								setRightMenu("退款");
							} else {
								setRightMenu("");
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String status, String descript) {
						Utils.showToast(QMListActivity.this, descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						Utils.showToast(QMListActivity.this,
								"请求失败或解析数据错误");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the QMTKActivity launch. That screen returns RESULT_OK after a refund
		// is accepted, so the codes are refetched to show their new statuses.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			getOrderDetailsPT();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.flayout_view_title:
			Bundle bundle=new Bundle();
			bundle.putSerializable("od", orderDetailsResponse);
			startActivityForResult(
					new Intent(this, QMTKActivity.class)
							.putExtras(bundle), 0);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		QMResponse qmResponse = (QMResponse) parent
				.getItemAtPosition(position);
		// Only entries with STATUS above 1 open TKActivity. Status 2 does, while 0 or 1 do
		// nothing; the fixed status 6 and the entry's CODE go along as extras.
		if (qmResponse.STATUS > 1) {
			startActivity(new Intent(this, TKActivity.class)
					.putExtra("ocode", qmResponse.ORDERID)
					.putExtra("status", 6)
					.putExtra("qm", qmResponse.CODE));
		}
	}
}
