/*
 * Shows the user's coin balance and a paged history of entries. On creation, getUserInfo fetches
 * the balance once using the stored user ID, and getDetailsList fetches page begin at 20 entries
 * per request. begin is shared by the refresh, load-more and failure paths: refresh sets it to 1
 * so the next success clears the list, load-more advances it, and a failed request steps it back.
 */
package com.bravavan.haha.mine;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterScoreDetails;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.ScoreDetailsResponse;
import com.bravavan.haha.response.UserInfoResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

/*** 我的淘币 */
public class MyBiActivity extends BaseActivity implements XListView.IXListViewListener {
    private TextView tvBi;
    private XListView xListView;
    private AdapterScoreDetails adapterScoreDetails;
    private List<ScoreDetailsResponse> detailsList;
    /**
     * 1-based page index. Refresh resets it and failed requests decrement it.
     */
    private int begin = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_bi_list);
        findViewsInit();
        getUserInfo();
        // Both requests start together, and their responses update separate views, so the order in
        // which they arrive does not matter.
        getDetailsList();
    }

    private void findViewsInit() {
        setTitles("我的淘币");
        tvBi = (TextView) findViewById(R.id.tv_my_bi);
        xListView = (XListView) findViewById(R.id.xlv_bi_list);
        detailsList = new ArrayList<>();
        adapterScoreDetails = new AdapterScoreDetails(this, detailsList);
        // White dividers 7.5 dp high, converted to pixels for this device by Utils.dip2px.
        xListView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
        xListView.setDividerHeight(Utils.dip2px(this, 7.5f));
        xListView.setAdapter(adapterScoreDetails);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
    }

    /*** 获取用户信息*/
    protected void getUserInfo() {
        Map<String, String> map = new HashMap<>();
        // UID comes from the base class's preferences, and OP selects the user-info operation.
        map.put("UID", preferences.getUserId());
        map.put("OP", "1007");
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map,
                UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse obj, String descript) {
                        try {
                            // When Utils.isEmpty reports CURRENCY as empty, the label shows "0"
                            // instead of a blank.
                            tvBi.setText(Utils.isEmpty(obj.CURRENCY) ? "0" : obj.CURRENCY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        // A failed balance request only shows a message and is not retried.
                        Utils.showToast(MyBiActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode,
                                        byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(MyBiActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    /*** 获取淘币明细*/
    protected void getDetailsList() {
        Map<String, String> map = new HashMap<>();
        map.put("OP", "5578");
        map.put("PAGE", String.valueOf(begin));
        // SIZE asks for 20 entries per page.
        map.put("SIZE", "20");
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String descript) {
                        try {
                            int size = obj.length();
                            Utils.onLoad(true, size, xListView);
                            // Page 1 replaces the list, so a refresh does not duplicate entries.
                            if (begin == 1) detailsList.clear();
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = obj.getJSONObject(i);
                                ScoreDetailsResponse scoreDetailsResponse = new Gson()
                                        .fromJson(jsonObject.toString().trim(),
                                                ScoreDetailsResponse.class);
                                detailsList.add(scoreDetailsResponse);
                            }
                            adapterScoreDetails.notifyDataSetChanged();
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        // Rolling begin back means a failed page 2 leaves it at 1, so the next
                        // load-more asks for page 2 again.
                        if (begin > 1) {
                            begin--;
                        }
                        Utils.showToast(MyBiActivity.this, descript);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode,
                                        byte[] rawData, Map<String, String> httpHeaders) {
                        // Transport or parse errors get the same rollback, but show a fixed
                        // message.
                        if (begin > 1) {
                            begin--;
                        }
                        Utils.showToast(MyBiActivity.this, "请求失败或解析数据错误");
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Refresh reloads only the history, not the balance shown in tvBi.
        pd = null;
        begin = 1;
        getDetailsList();
    }

    @Override
    public void onLoadMore() {
        pd = null;
        // Incremented before the request is sent; the failure handlers undo it.
        begin++;
        getDetailsList();
    }
}
