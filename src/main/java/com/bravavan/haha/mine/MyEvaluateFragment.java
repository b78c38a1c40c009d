/*
 * Shows a paged list of evaluations inside a fragment and opens the details of a tapped one. The
 * root view is inflated only once and cached, so the list and the first request are set up a
 * single time for the fragment's life. Each request is a POST with OP 4010 and a PAGE number,
 * whose JSON rows are parsed by Gson into evaluateList. Unlike the activities, a failed request
 * moves the page counter back, so the next load-more asks again for the page that failed.
 */
package com.bravavan.haha.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterEvaluate;
import com.bravavan.haha.base.BaseFragment;
import com.bravavan.haha.home.EvaluateDetailsActivity;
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
 * 评论
 */

@SuppressLint("InflateParams")
public class MyEvaluateFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private AdapterEvaluate adapterEvaluate;
    private List<EvaluateResponse> evaluateList;
    private XListView xListView;
    /**
     * Cached root view: once set, onCreateView returns it without inflating again or sending a new
     * request.
     */
    private View view;
    /**
     * One-based page counter, incremented by load-more and moved back when that page fails.
     */
    private int begin = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == view) {
            // Inflated with a null parent, so the layout is not attached here and layout params
            // from a container are not applied.
            view = inflater.inflate(R.layout.activity_x_list, null);
            findViewsInit(view);
            getEvaluateList();
        }
        return view;
    }

    /**
     * 初始化控件
     */
    private void findViewsInit(View view) {
        xListView = (XListView) view.findViewById(R.id.xlv_list);
        evaluateList = new ArrayList<>();
        adapterEvaluate = new AdapterEvaluate(activity, evaluateList);
        xListView.setAdapter(adapterEvaluate);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
    }

    protected void getEvaluateList() {
        Map<String, String> params = new HashMap<>();
        params.put("OP", "4010");
        params.put("PAGE", String.valueOf(begin));
        AsynHttpRequest.httpPost(pd, activity, Const.BASE_URL, params, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {

            @Override
            public void onRequestSuccess(JSONArray obj, String descript) {
                try {
                    int size = obj.length();
                    Utils.onLoad(true, size, xListView);
                    // Page 1 replaces the rows; any later page is appended.
                    if (1 == begin) {
                        evaluateList.clear();
                    }
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = obj.getJSONObject(i);
                        EvaluateResponse evaluateResponse = new Gson().fromJson(jsonObject.toString().trim(), EvaluateResponse.class);
                        evaluateList.add(evaluateResponse);
                    }
                    adapterEvaluate.notifyDataSetChanged();
                    // Looked up on the cached root view, since a fragment has no findViewById of
                    // its own.
                    xListView.setEmptyView(view.findViewById(R.id.empty));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                // Moving back one page makes the next load-more request the same page again; for
                // example, if page 3 fails, begin returns to 2, and the next load-more sets it to
                // 3 again. Page 1 is never moved below 1.
                if (begin > 1) {
                    begin--;
                }
                Utils.showToast(activity, descript);
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {

            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                // Keeps the same retry rule as onRequestFail for network or parse errors.
                if (begin > 1) {
                    begin--;
                }
                Utils.showToast(activity, "请求失败或解析数据错误");
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EvaluateResponse evaluateResponse = (EvaluateResponse) parent.getItemAtPosition(position);
        // Only the evaluation's ID is passed, under "eid", so the details screen looks up the rest
        // by itself.
        startActivity(new Intent(activity, EvaluateDetailsActivity.class).putExtra("eid", evaluateResponse.ID));
    }

    @Override
    public void onRefresh() {
        pd = null;
        // Resetting to 1 makes the response clear evaluateList before the rows are added.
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
