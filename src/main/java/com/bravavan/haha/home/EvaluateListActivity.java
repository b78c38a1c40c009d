/*
 * Lists the reviews of one product, using pages that pull-to-refresh and load-more share. The
 * product id comes from the "pid" extra. The page counter begin is the state shared between the
 * triggers and the response handlers: onRefresh sets it to 1, onLoadMore increments it, and a
 * failed request steps it back. Page 1 replaces the list and later pages append to it. Tapping a
 * row opens EvaluateDetailsActivity with that review's ID.
 */
package com.bravavan.haha.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterEvaluate;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.EvaluateResponse;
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
 * 评价列表
 */
public class EvaluateListActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView xListView;

    private List<EvaluateResponse> evaluateList;
    private AdapterEvaluate adapterEvaluate;

    /**
     * Starts at 1 and never drops below 1. Example: while on page 2, load-more requests page 3; if
     * that fails, begin returns to 2, so the next load-more asks for page 3 again.
     */
    private int begin = 1;//页码
    private String pid;//产品id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_sale_list);

        findViewsInit();
        getEvaluateList();
    }

    private void findViewsInit() {
        setTitles("评价");
        pid = getIntent().getStringExtra("pid");

        xListView = (XListView) findViewById(R.id.xlv_sale_list);
        evaluateList = new ArrayList<EvaluateResponse>();
        adapterEvaluate = new AdapterEvaluate(EvaluateListActivity.this, evaluateList);
        xListView.setAdapter(adapterEvaluate);

        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Pull-to-refresh starts enabled and load-more starts disabled.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
    }

    //评价列表
    protected void getEvaluateList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("PRODUCTID", pid);
        map.put("PAGE", String.valueOf(begin));
        map.put("TYPE", "0");
        map.put("OP", "2004");

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {

            @Override
            public void onRequestSuccess(JSONArray obj, String descript) {
                try {
                    int length = obj.length();
                    // Called with true and the number of items received, before the rows are
                    // parsed.
                    Utils.onLoad(true, length, xListView);

                    // Only page 1 clears the list. Any higher page is appended to the rows already
                    // shown.
                    if (begin == 1) {
                        evaluateList.clear();
                    }
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = obj.getJSONObject(i);
                        // Each array element is converted back to its JSON text and parsed by Gson
                        // into an EvaluateResponse, with a new Gson created for every row.
                        EvaluateResponse evaluateResponse = new Gson().fromJson(jsonObject.toString().trim(), EvaluateResponse.class);
                        evaluateList.add(evaluateResponse);
                    }
                    adapterEvaluate.notifyDataSetChanged();
                    // The empty view is attached only after the first successful response.
                    xListView.setEmptyView(findViewById(R.id.empty));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                Utils.showToast(EvaluateListActivity.this, descript);
                Utils.onLoad(false, 0, xListView);
                // The page is rolled back only when it was above 1, which keeps begin from
                // reaching 0.
                if (begin > 1) {
                    begin--;
                }
            }
        }, new JsonHttpRepFailListener() {

            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(EvaluateListActivity.this, "请求失败或解析数据错误");
                Utils.onLoad(false, 0, xListView);
                if (begin > 1) {
                    begin--;
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row object is read through the parent view. Its ID becomes the "eid" extra that
        // EvaluateDetailsActivity reads.
        EvaluateResponse evaluateResponse = (EvaluateResponse) parent.getItemAtPosition(position);
        startActivity(new Intent(EvaluateListActivity.this, EvaluateDetailsActivity.class)
                .putExtra("eid", evaluateResponse.ID));
    }

    @Override
    public void onRefresh() {
        // pd is cleared before requests started by pull-to-refresh or load-more, so httpPost
        // receives null as its first argument for these calls.
        pd = null;
        begin = 1;
        getEvaluateList();
    }

    @Override
    public void onLoadMore() {
        pd = null;
        begin++;
        getEvaluateList();
    }

}
