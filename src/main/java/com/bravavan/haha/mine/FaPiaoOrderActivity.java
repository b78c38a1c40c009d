/*
 * Lists the user's orders that can be invoiced, lets the user tick orders one by one or all at
 * once, and keeps a running count and total. The adapter reports the current selection to
 * onGetCount, which rebuilds sum and the comma-joined order codes in sbOIds. The confirm button
 * passes both to FaPiaoActivity, and a RESULT_OK from that screen fetches the list again.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterFaPiaoOrder;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.OrderResponse;
import com.bravavan.haha.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

public class FaPiaoOrderActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, AdapterFaPiaoOrder.OnCountListener {
    private ListView listView;
    private List<OrderResponse> orderList;
    private AdapterFaPiaoOrder adapterFaPiaoOrder;
    private CheckBox cbAll;
    private TextView tvCount;
    /**
     * sum and sbOIds are rebuilt together on each selection report; sbOIds stays null until the
     * first report, and onClick reads it only when sum is non-zero, which needs a report first.
     */
    private double sum = 0;
    private StringBuffer sbOIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_fapiao_order);
        findViewsInit();
        getOrderList();
    }

    private void findViewsInit() {
        setTitles("按订单开票");

        listView = (ListView) findViewById(R.id.lv_fapiao_order_list);
        orderList = new ArrayList<>();

        adapterFaPiaoOrder = new AdapterFaPiaoOrder(this, orderList);
        adapterFaPiaoOrder.setOnCountListener(this);
        listView.setAdapter(adapterFaPiaoOrder);

        findViewById(R.id.tv_fapiao_order_ok).setOnClickListener(this);
        cbAll = (CheckBox) findViewById(R.id.cb_fapiao_order_all);
        cbAll.setOnCheckedChangeListener(this);
        tvCount = (TextView) findViewById(R.id.tv_fapiao_order_count);
        // Starting summary of 0 orders and 0.0 yuan, in the same red and grey markup that
        // onGetCount uses.
        tvCount.setText(Html.fromHtml("<font color=\"#FE0034\">" + 0 + "</font><font color=\"#666666\">个订单，共</font><font color=\"#FE0034\">" + 0 + ".0</font><font color=\"#666666\">元</font>"));
    }

    /**
     * The reply array is parsed element by element into OrderResponse with Gson after the old rows
     * are cleared; a parse error part way leaves only the rows parsed so far, unrefreshed, and is
     * only logged.
     */
    protected void getOrderList() {
        Map<String, String> map = new HashMap<>();
        map.put("OP", "5564");
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {

            @Override
            public void onRequestSuccess(JSONArray obj, String descript) {
                try {
                    int size = obj.length();
                    orderList.clear();
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = obj.getJSONObject(i);
                        OrderResponse orderResponse = new Gson().fromJson(jsonObject.toString().trim(), OrderResponse.class);
                        orderList.add(orderResponse);
                    }
                    adapterFaPiaoOrder.notifyDataSetChanged();
                    // The empty view is attached only after a load succeeds, so it cannot show
                    // before the first reply.
                    listView.setEmptyView(findViewById(R.id.empty));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                Utils.showToast(FaPiaoOrderActivity.this, descript);
            }
        }, new JsonHttpRepFailListener() {

            @Override
            public void onError(boolean isNoNet, int httpStatusCode,
                                byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(FaPiaoOrderActivity.this, "请求失败或解析数据错误");
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {//申请成功
            // Request code 0 with RESULT_OK means FaPiaoActivity finished, so the list is fetched
            // again.
            getOrderList();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_fapiao_order_ok://去申请
                // The test is on the total, not the count, so selected orders that add up to 0 are
                // treated as nothing chosen.
                if (sum == 0) {
                    Utils.showToast(this, "请选择订单");
                } else {
                    // Sends the total formatted by Utils.formatDouble2 and the order codes in the
                    // form "A1,B2".
                    startActivityForResult(new Intent(this, FaPiaoActivity.class)
                            .putExtra("amount", Utils.formatDouble2(sum))
                            .putExtra("oids", sbOIds.toString()), 0);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {//全选
        // Pushes the select-all state into the adapter; the totals on this screen change only when
        // onGetCount is called.
        adapterFaPiaoOrder.setSelectAll(b);
    }

    @Override
    public void onGetCount(List<OrderResponse> orderSelectedList) {
        int size = orderSelectedList.size();
        sum = 0;
        sbOIds = new StringBuffer();
        for (int i = 0; i < size; i++) {
            OrderResponse orderResponse = orderSelectedList.get(i);
            sum += orderResponse.AMOUNT;
            sbOIds.append(orderResponse.ORDERCODE);
            if (i != size - 1) {
                sbOIds.append(",");
            }
        }
        tvCount.setText(Html.fromHtml("<font color=\"#FE0034\">" + size + "</font><font color=\"#666666\">个订单，共</font><font color=\"#FE0034\">" + Utils.formatDouble2(sum) + "</font><font color=\"#666666\">元</font>"));
    }
}
