/*
 * Lists the user's orders in one XListView, which draws from one of two sources: ordinary orders
 * through AdapterOrder, and rows for the refund tab through AdapterTKOrder. The status string
 * picks the source. A status of "3" uses getTKOrderList, and any other value uses getOrderList,
 * which sends the status as ORDERSTATUS. Each loader binds its own adapter to the list before
 * posting. Both loaders share the begin page counter with refresh, load-more, tab changes and the
 * return from OrderDetailsActivity, and each of these callers resets or advances the counter
 * before loading. onCreate makes no request itself. The first load starts from onCheckedChanged
 * when findViewsInit checks a button.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterOrder;
import com.bravavan.haha.adapter.AdapterTKOrder;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.OrderResponse;
import com.bravavan.haha.response.TKOrderResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

/**
 * 我的订单
 */
public class OrderListActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    private XListView xListView;
    private AdapterOrder adapterOrder;
    /**
     * Rows for the ordinary tabs, held by adapterOrder.
     */
    private List<OrderResponse> orderList;
    private AdapterTKOrder adapterTKOrder;
    /**
     * Rows for the refund tab, held by adapterTKOrder. That adapter is placed on the same list
     * view whenever the refund loader runs.
     */
    private List<TKOrderResponse> orderTKList;
    private RadioButton rbAll, rbPay, rbGo, rbEvaluate, rbTK;

    /**
     * One-based page number sent as PAGE by both loaders. It is reset to 1 on refresh, tab change
     * and return from details, and stepped back on failure.
     */
    private int begin = 1;
    /**
     * Status filter: "" for the all tab and "0" to "3" for the other four buttons in order. "3"
     * also selects the refund loader and the refund row type.
     */
    private String status = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_order_list);
        findViewsInit();
    }

    private void findViewsInit() {
        setTitles("我的订单");
        // Taken from the "status" intent extra. If the value matches none of the five checked
        // below, no button is checked and nothing loads until a tab is picked.
        status = getIntent().getStringExtra("status");

        xListView = (XListView) findViewById(R.id.xlv_order_list);
        orderList = new ArrayList<>();
        adapterOrder = new AdapterOrder(this, orderList);

        orderTKList = new ArrayList<>();
        adapterTKOrder = new AdapterTKOrder(this, orderTKList);

        // No adapter is set here. Each loader sets its own before sending its request.
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_order_list);
        radioGroup.setOnCheckedChangeListener(this);
        rbAll = (RadioButton) findViewById(R.id.rb_order_list_all);
        rbPay = (RadioButton) findViewById(R.id.rb_order_list_pay);
        rbGo = (RadioButton) findViewById(R.id.rb_order_list_go);
        rbEvaluate = (RadioButton) findViewById(R.id.rb_order_list_pingjia);
        rbTK = (RadioButton) findViewById(R.id.rb_order_list_tuikuan);
        // The listener is already registered, so checking the button for the incoming status fires
        // onCheckedChanged, which issues the first request.
        rbAll.setChecked("".equals(status));
        rbPay.setChecked("0".equals(status));
        rbGo.setChecked("1".equals(status));
        rbEvaluate.setChecked("2".equals(status));
        rbTK.setChecked("3".equals(status));
    }

    protected void getOrderList() {
        // Rebinding the ordinary adapter on each call means that switching away from the refund
        // tab shows these rows again.
        xListView.setAdapter(adapterOrder);
        Map<String, String> map = new HashMap<>();
        map.put("OP", "4000");
        // An empty status asks for orders of every status, as used by the all tab.
        map.put("ORDERSTATUS", status);
        map.put("PAGE", String.valueOf(begin));

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String descript) {
                        try {
                            int size = obj.length();
                            Utils.onLoad(true, size, xListView);
                            // Page 1 replaces the rows and later pages append to them.
                            if (begin == 1) orderList.clear();
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = obj.getJSONObject(i);
                                OrderResponse orderResponse = new Gson().fromJson(jsonObject.toString().trim(), OrderResponse.class);
                                orderList.add(orderResponse);
                            }
                            adapterOrder.notifyDataSetChanged();

                            // 判断是否有数据
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            // Any parse failure is only logged, and the adapter is not notified
                            // for this response.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        // Rolls back the page that onLoadMore advanced, so retrying asks for the
                        // same page. Page 1 stays at 1.
                        if (begin > 1) {
                            begin--;
                        }
                        Utils.showToast(OrderListActivity.this, descript);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        if (begin > 1) {
                            begin--;
                        }
                        Utils.showToast(OrderListActivity.this, "请求失败或解析数据错误");
                        Utils.onLoad(false, 0, xListView);
                    }
                }
        );
    }

    protected void getTKOrderList() {
        // The refund tab shows its own row type, so its adapter replaces the ordinary one on the
        // list.
        xListView.setAdapter(adapterTKOrder);
        Map<String, String> map = new HashMap<>();
        // The refund request sends no status filter, only the page.
        map.put("OP", "5610");
        map.put("PAGE", String.valueOf(begin));

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String descript) {
                        try {
                            int size = obj.length();
                            Utils.onLoad(true, size, xListView);
                            // Page 1 replaces the refund rows and later pages append to them.
                            if (begin == 1) orderTKList.clear();
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = obj.getJSONObject(i);
                                TKOrderResponse orderResponse = new Gson().fromJson(jsonObject.toString().trim(), TKOrderResponse.class);
                                orderTKList.add(orderResponse);
                            }
                            adapterTKOrder.notifyDataSetChanged();

                            // 判断是否有数据
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        // Same rollback as the ordinary loader: a failed page 2 returns begin to
                        // 1.
                        if (begin > 1) {
                            begin--;
                        }
                        Utils.showToast(OrderListActivity.this, descript);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        if (begin > 1) {
                            begin--;
                        }
                        Utils.showToast(OrderListActivity.this, "请求失败或解析数据错误");
                        Utils.onLoad(false, 0, xListView);
                    }
                }
        );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast follows status because the adapter in place matches it: "3" means refund rows,
        // and anything else means ordinary rows. Both paths send ID as "oid" and ORDERCODE as
        // "ocode", with request code 0.
        if (status.equals("3")) {
            TKOrderResponse tkOrderResponse = (TKOrderResponse) parent.getItemAtPosition(position);
            startActivityForResult(new Intent(this, OrderDetailsActivity.class).putExtra("oid", tkOrderResponse.ID).
                            putExtra("ocode", tkOrderResponse.ORDERCODE), 0);
        } else {
            OrderResponse orderResponse = (OrderResponse) parent.getItemAtPosition(position);
            startActivityForResult(new Intent(this, OrderDetailsActivity.class).putExtra("oid", orderResponse.ID).
                            putExtra("ocode", orderResponse.ORDERCODE), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 0 triggers a reload. The list scrolls to the top and
        // page 1 of the current tab is fetched again.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            xListView.setSelection(0);
            begin = 1;
            if (status.equals("3")) getTKOrderList(); else getOrderList();
        }
    }

    @Override
    public void onRefresh() {
        // Clears pd and reloads page 1 of whichever tab status selects.
        pd = null;
        begin = 1;
        if (status.equals("3")) {
            getTKOrderList();
        } else {
            getOrderList();
        }
    }

    @Override
    public void onLoadMore() {
        // Advances the page and fetches it for the current tab. A failure steps begin back.
        pd = null;
        begin += 1;
        if (status.equals("3")) {
            getTKOrderList();
        } else {
            getOrderList();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        // Only the ordinary rows are emptied here. The refund rows are replaced when a page-1
        // refund response arrives.
        orderList.clear();
        adapterOrder.notifyDataSetChanged();
        begin = 1;
        // An id not listed here leaves status as it was and makes no request, although the list
        // has already been cleared and begin reset.
        switch (checkedId) {
            case R.id.rb_order_list_all:
                status = "";
                getOrderList();
                break;
            case R.id.rb_order_list_pay:
                status = "0";
                getOrderList();
                break;
            case R.id.rb_order_list_go:
                status = "1";
                getOrderList();
                break;
            case R.id.rb_order_list_pingjia:
                status = "2";
                getOrderList();
                break;
            case R.id.rb_order_list_tuikuan:
                status = "3";
                getTKOrderList();
                break;
        }
    }
}
