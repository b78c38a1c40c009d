/*
 * Lists 淘豆 detail records that the server pages with OP 5569, shown in the activity_sale_list
 * layout. begin holds the 1-based page: refresh resets it to 1 and load-more raises it. The
 * success handler clears the list only for page 1 and appends any other page. The failure handlers
 * here do not lower begin again.
 */
package com.bravavan.haha.mine;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterScoreDetails;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.ScoreDetailsResponse;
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
 * 淘豆明细
 */
public class DouDetailsActivity extends BaseActivity implements XListView.IXListViewListener{
    private XListView xListView;
    private AdapterScoreDetails adapterScoreDetails;//淘豆明细
    /**
     * Owned by the adapter as well, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<ScoreDetailsResponse> detailsList;
    /**
     * A 1-based page number that is never rolled back. For example, if page 2 fails, the next
     * load-more requests page 3.
     */
    private int begin = 1;//分页起始页加载数据

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_sale_list);
        findViewsInit();
        getDetailsList();
    }

    private void findViewsInit() {
        setTitles("淘豆明细");
        xListView = (XListView) findViewById(R.id.xlv_sale_list);
        detailsList = new ArrayList<ScoreDetailsResponse>();
        adapterScoreDetails = new AdapterScoreDetails(this, detailsList);

        // Rows are separated by a white divider 7.5dp high, converted to pixels for the current
        // screen density.
        xListView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
        xListView.setDividerHeight(Utils.dip2px(this, 7.5f));
        xListView.setAdapter(adapterScoreDetails);

        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);//设置下拉刷新格式
        // Only pull-to-refresh is enabled when the screen opens.
        xListView.setPullLoadEnable(false);
    }

    /**
     * 获取淘豆明细列表
     */
    protected void getDetailsList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("OP", "5569");
        map.put("PAGE", String.valueOf(begin));

        // The initial load uses the inherited pd; onRefresh and onLoadMore null it before calling
        // here.
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {

                    @Override
                    public void onRequestSuccess(JSONArray obj, String descript) {
                        try {
                            int size = obj.length();
                            // The received item count goes to Utils.onLoad before the list is
                            // changed.
                            Utils.onLoad(true, size, xListView);
                            // Page 1 replaces the list and later pages append. For example, after
                            // a refresh, any previously appended pages are dropped.
                            if (begin == 1) {
                                detailsList.clear();
                            }
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = obj.getJSONObject(i);
                                // Each array element is re-serialized and parsed into a
                                // ScoreDetailsResponse; a parse exception stops the loop and skips
                                // the adapter refresh.
                                ScoreDetailsResponse scoreDetailsResponse = new Gson().fromJson(jsonObject.toString().trim(), ScoreDetailsResponse.class);
                                detailsList.add(scoreDetailsResponse);
                            }
                            adapterScoreDetails.notifyDataSetChanged();
                            // The empty-state view is attached only after a successful response.
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        // The server's description is shown and the list's loading state is ended,
                        // but begin keeps the failed page number.
                        Utils.showToast(DouDetailsActivity.this, descript);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode,
                                        byte[] rawData, Map<String, String> httpHeaders) {
                        // A network or parse error is handled like a server failure, apart from
                        // showing a fixed message.
                        Utils.showToast(DouDetailsActivity.this, "请求失败或解析数据错误");
                        Utils.onLoad(false, 0, xListView);
                    }
                });

    }

    @Override
    public void onRefresh() {
        pd = null;
        // Resetting to page 1 makes the success handler clear older records.
        begin = 1;
        getDetailsList();
    }

    @Override
    public void onLoadMore() {
        pd = null;
        // Raised before the request, so the request carries the next page.
        begin++;
        getDetailsList();
    }
}
