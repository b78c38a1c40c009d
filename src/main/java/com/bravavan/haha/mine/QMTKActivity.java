/*
 * Lets the user tick refundable codes of an order and submit a refund request for them.
 * findViewsInit builds a checkbox list over the ORDERPARCANTK entries of the OrderDetailsResponse
 * passed as "od", and the adapter collects the ticked entries in its qmSelectedList. The submit
 * button runs qmtk, which needs at least one ticked code and the rules checkbox before posting. On
 * success it returns RESULT_OK to the caller and closes.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterQMSelect;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.OrderDetailsResponse;
import com.bravavan.haha.tools.Utils;

import java.util.HashMap;
import java.util.Map;
import com.bravavan.haha.net.Const;

public class QMTKActivity extends BaseActivity {
	private ListView listView;
	private CheckBox checkBox;
	private AdapterQMSelect adapterQMSelect;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_qm_tk);
		findViewsInit();
	}

	public void findViewsInit() {
		setTitles("申请退款");
		listView = (ListView) findViewById(R.id.xlv_qm_tk_list);
		OrderDetailsResponse orderDetailsResponse = (OrderDetailsResponse) getIntent()
				.getSerializableExtra("od");
		adapterQMSelect = new AdapterQMSelect(this,
				orderDetailsResponse.ORDERPARCANTK);
		// Enables the per-row checkboxes, since this list is for choosing codes rather than only
		// showing them.
		adapterQMSelect.setShowCb(true);
		listView.setAdapter(adapterQMSelect);
		findViewById(R.id.tv_qm_tk_rule).setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.cb_qm_tk_rule);
		findViewById(R.id.btn_qm_tk_submit).setOnClickListener(this);
	}

	// Joins the selected code IDs with "_"
	private String getIds() {
		// Stays empty when the adapter is missing or nothing is ticked, which qmtk treats as no
		// selection.
		String ids = "";
		int size = 0;
		if (adapterQMSelect != null
				&& (size = adapterQMSelect.qmSelectedList.size()) != 0) {
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < size; i++) {
				stringBuffer.append(adapterQMSelect.qmSelectedList.get(i).ID);
				// The separator is added between IDs only, so IDs 11, 12 and 15 give "11_12_15"
				// with no trailing "_".
				if (i != size - 1) {
					stringBuffer.append("_");
				}
			}
			ids = stringBuffer.toString();
		}
		return ids;
	}

	protected void qmtk() {
		String ids = getIds();
		// The selection is checked before the rules box, so with neither done only the selection
		// message appears.
		if (Utils.isEmpty(ids)) {
			Utils.showToast(this, "请选择退款券码");
		} else if (!checkBox.isChecked()) {
			Utils.showToast(this, "请阅读并同意《退款规则》");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("OP", "5584");
			map.put("GROUPID", "0");
			// The order code is taken from the first ticked entry, since every listed entry comes
			// from the one order response passed in.
			map.put("ORDERCODE", adapterQMSelect.qmSelectedList.get(0).ORDERID);
			map.put("CODEIDS", ids);
			map.put("REFUNDTYPE", "1");
			map.put("REFUNDBZ", "票务退款");
			// Passes null where the list screens pass pd.
			AsynHttpRequest.httpPost(null, this,
					Const.BASE_URL, map,
					BaseResponse.class,
					new JsonHttpRepSuccessListener<BaseResponse>() {

						@Override
						public void onRequestSuccess(
								BaseResponse obj, String descript) {
							try{
								Utils.showToast(QMTKActivity.this, descript);
								// RESULT_OK makes QMListActivity, which launched this screen with
								// request code 0, reload its codes.
								setResult(RESULT_OK);
								finish();
							}catch(Exception e){
								e.printStackTrace();
							}
						}

						@Override
						public void onRequestFail(String status, String descript) {
							Utils.showToast(QMTKActivity.this, descript);
						}
					}, new JsonHttpRepFailListener() {

						@Override
						public void onError(boolean isNoNet, int httpStatusCode,
								byte[] rawData, Map<String, String> httpHeaders) {
							Utils.showToast(QMTKActivity.this,
									"请求失败或解析数据错误");
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_qm_tk_rule:
			startActivity(new Intent(this, SpTipActivity.class));
			break;
		case R.id.btn_qm_tk_submit:
			qmtk();
			break;
		}
	}
}
