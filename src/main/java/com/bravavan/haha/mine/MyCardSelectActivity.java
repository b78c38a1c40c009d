/*
 * Shows the user's gift cards as a checkable, paged list and returns the chosen ones to the
 * caller. Pages are fetched by POST with OP 5600, turned into CardBindResponse items by Gson and
 * appended to cardList, which backs the adapter. Each time the adapter reports a change through
 * onGet, the selected total and the underscore-joined id string are rebuilt from the adapter's
 * selected list. The submit button sends these two values back as the activity result and closes
 * the screen.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterCard;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.CardBindResponse;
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
 * 礼品卡选择
 */

public class MyCardSelectActivity extends BaseActivity implements XListView.IXListViewListener, AdapterCard.OnDateListener {

    private XListView xListView;
    private AdapterCard adapterCard;
    /**
     * Backing list shared with adapterCard: it is cleared or appended in place, never replaced, so
     * notifyDataSetChanged sees the new rows.
     */
    private List<CardBindResponse> cardList;
    /**
     * One-based page number sent as PAGE; 1 means the next response replaces the list instead of
     * extending it.
     */
    private int begin = 1;
    /**
     * Set in onCreate so other code can reach the running screen through this static field.
     */
    public static MyCardSelectActivity instance;
    private TextView tvAmount;
    /**
     * Sum of the selected cards' balances, recomputed in full by onGet; stays 0.0 until a
     * selection is first reported.
     */
    private double selectedAmount;
    /**
     * Selected card ids joined with "_", or null until onGet first runs.
     */
    private StringBuffer ids;
    /**
     * Order total passed in under the "total" extra; it defaults to 0 when the extra is absent.
     */
    public double totalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_card_select_list);
        findViewsInit();
        // Runs after findViewsInit because the response handler writes into cardList and
        // adapterCard, which must already exist.
        getCardList();
    }

    /**
     * 初始化控件
     */
    private void findViewsInit() {
        setTitles("礼品卡");
        totalPrice = getIntent().getDoubleExtra("total", 0);
        xListView = (XListView) findViewById(R.id.xlv_card_select_list);
        cardList = new ArrayList<>();
        adapterCard = new AdapterCard(this, cardList);
        adapterCard.setShowCb(true);
        adapterCard.setOnDateListener(this);// 传输数据
        xListView.setAdapter(adapterCard);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Starts with load-more off; only pull-to-refresh is enabled at first.
        xListView.setPullLoadEnable(false);

        tvAmount = (TextView) findViewById(R.id.tv_card_select_amount);
        findViewById(R.id.btn_card_select_submit).setOnClickListener(this);
    }

    /**
     * 礼品卡
     */
    protected void getCardList() {
        Map<String, String> params = new HashMap<>();
        params.put("PAGE", String.valueOf(begin));
        params.put("OP", "5600");

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, params, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {

            @Override
            public void onRequestSuccess(JSONArray obj, String descript) {
                try {
                    int size = obj.length();
                    Utils.onLoad(true, size, xListView);
                    // The first page replaces earlier rows, so a refresh cannot leave duplicates;
                    // later pages only append.
                    if (1 == begin) {
                        cardList.clear();
                    }
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = obj.getJSONObject(i);
                        // If any row fails to parse, the catch below stops the loop and the rows
                        // added before it stay in the list.
                        CardBindResponse cardBindResponse = new Gson().fromJson(jsonObject.toString().trim(), CardBindResponse.class);
                        cardList.add(cardBindResponse);
                    }
                    adapterCard.notifyDataSetChanged();
                    xListView.setEmptyView(findViewById(R.id.empty));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                Utils.showToast(MyCardSelectActivity.this, descript);
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {

            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(MyCardSelectActivity.this, "请求失败或解析数据错误");
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    @Override
    public void onRefresh() {
        pd = null;
        begin = 1;
        getCardList();
    }

    @Override
    public void onLoadMore() {
        pd = null;
        begin++;
        getCardList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_card_select_submit:// 提 交
                Intent intent = new Intent();
                // A null ids means the selection was never touched, so an empty string is returned
                // instead.
                intent.putExtra("ids", ids == null ? "" : ids.toString());
                intent.putExtra("card_dk", selectedAmount);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onGet() {
        selectedAmount = 0;
        ids = new StringBuffer();
        int size = adapterCard.cardSelectedList.size();
        for (int i = 0; i < size; i++) {
            // A blank BALANCE counts as 0; other values are parsed with Double.valueOf. For
            // example, balances "50" and "20.5" with ids 3 and 7 give 70.5 and "3_7".
            selectedAmount += (Utils.isEmpty(adapterCard.cardSelectedList.get(i).BALANCE) ? 0 : Double.valueOf(adapterCard.cardSelectedList.get(i).BALANCE));
            ids.append(adapterCard.cardSelectedList.get(i).URSER_CARD_ID);
            // The separator goes between entries only, so there is no trailing "_".
            if (i != size - 1) {
                ids.append("_");
            }
        }
        tvAmount.setText("选择卡额￥" + selectedAmount);
    }
}
