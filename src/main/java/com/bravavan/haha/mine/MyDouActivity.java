/*
 * Shows the user's point balance next to a paged list of goods. On start it sends two independent
 * POST requests: OP 1007 with the stored user id fills the balance label, and OP 5576 with a PAGE
 * number fills goodsList. Tapping a row opens GoodsDetailsActivity with request code 0. When that
 * screen returns RESULT_OK, the balance and the first page are loaded again. A text link opens the
 * point history, and the title's right menu opens the rules screen.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.activity.ShowRuleActivity;
import com.bravavan.haha.adapter.AdapterGoodsList;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.GoodsResponse;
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

/**
 * 我的淘豆
 */

public class MyDouActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView xListView;
    /**
     * Backing list for adapterGoodsList, changed in place so the adapter keeps the same reference.
     */
    private List<GoodsResponse> goodsList;
    private AdapterGoodsList adapterGoodsList;
    /**
     * One-based page number for the goods request; 1 clears the list before the response rows are
     * added.
     */
    private int begin = 1;
    private TextView tvDou;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_dou_list);
        findViewsInit();
        getUserInfo();
        // The two requests do not depend on each other, so their responses may arrive in either
        // order.
        getGoodsList();
    }

    /**
     * 初始化
     */
    private void findViewsInit() {
        setTitles("我的淘豆");
        // The label reads "usage rules"; its click arrives in onClick as flayout_view_title.
        setRightMenu("使用规则");
        tvDou = (TextView) findViewById(R.id.tv_my_dou);
        xListView = (XListView) findViewById(R.id.xlv_dou_list);
        goodsList = new ArrayList<>();
        adapterGoodsList = new AdapterGoodsList(this, goodsList);
        xListView.setAdapter(adapterGoodsList);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        findViewById(R.id.tv_dou_record).setOnClickListener(this);
    }

    /**
     * 个人信息
     */
    protected void getUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("UID", preferences.getUserId());
        params.put("OP", "1007");

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, params, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {

            @Override
            public void onRequestSuccess(UserInfoResponse obj, String descript) {
                try {
                    // An empty POINT shows "0" instead of a blank label.
                    tvDou.setText(Utils.isEmpty(obj.POINT) ? "0" : obj.POINT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                Utils.showToast(MyDouActivity.this, descript);
            }
        }, new JsonHttpRepFailListener() {

            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(MyDouActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    /**
     * 淘豆商品列表
     */
    protected void getGoodsList() {
        Map<String, String> params = new HashMap<>();
        params.put("OP", "5576");
        params.put("PAGE", String.valueOf(begin));

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, params, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {

            @Override
            public void onRequestSuccess(JSONArray obj, String descript) {
                try {
                    int size = obj.length();
                    Utils.onLoad(true, size, xListView);
                    // Page 1 replaces the current rows; later pages append, so refresh and
                    // load-more share this handler.
                    if (1 == begin) {
                        goodsList.clear();
                    }
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = obj.getJSONObject(i);
                        // A parse failure on one row ends the loop through the catch, keeping only
                        // the rows parsed before it.
                        GoodsResponse goodsResponse = new Gson().fromJson(jsonObject.toString().trim(), GoodsResponse.class);
                        goodsList.add(goodsResponse);
                    }
                    adapterGoodsList.notifyDataSetChanged();
                    xListView.setEmptyView(findViewById(R.id.empty));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                Utils.showToast(MyDouActivity.this, descript);
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {

            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(MyDouActivity.this, "请求失败或解析数据错误");
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    @Override
    public void onRefresh() {
        pd = null;
        begin = 1;
        getGoodsList();
    }

    @Override
    public void onLoadMore() {
        pd = null;
        begin++;
        getGoodsList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_dou_record:// 淘豆记录
                startActivity(new Intent(this, DouDetailsActivity.class));
                break;
            case R.id.flayout_view_title:// 使用规则
                // Index 4 tells ShowRuleActivity which rules to display.
                startActivity(new Intent(this, ShowRuleActivity.class).putExtra("index", 4));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches onItemClick, so only a RESULT_OK from the goods detail screen
        // triggers the reload.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            getUserInfo();
            // The page is reset before reloading so the success handler clears the list instead of
            // appending duplicates.
            begin = 1;
            getGoodsList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition is used instead of indexing goodsList, so the position is resolved
        // through the list view's own adapter.
        GoodsResponse goodsResponse = (GoodsResponse) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        // The goods object is passed whole as a Serializable under "goods".
        bundle.putSerializable("goods", goodsResponse);
        startActivityForResult(new Intent(this, GoodsDetailsActivity.class).putExtras(bundle), 0);
    }
}
