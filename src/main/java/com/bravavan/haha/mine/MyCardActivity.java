/*
 * Lists the user's gift cards in pages and links to the screens for invalid cards, buying and
 * binding. getCardList sends begin as PAGE and fills cardList, which the adapter shows. onRefresh
 * resets begin to 1 so the next success replaces the list, onLoadMore advances it, and both
 * failure handlers step it back. The three buttons are routed through onClick, which opens one
 * screen each.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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
 * Pull gestures come back through the XListView listener methods, and button taps through onClick.
 */
public class MyCardActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView xListView;
    private AdapterCard adapterCard;
    private List<CardBindResponse> cardList;
    /**
     * 1-based page index shared by the request, refresh, load-more and failure paths.
     */
    private int begin = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_card_list);
        findViewsInit();
        getCardList();
    }

    private void findViewsInit() {
        setTitles("礼品卡");
        xListView = (XListView) findViewById(R.id.xlv_card_list);
        cardList = new ArrayList<>();
        adapterCard = new AdapterCard(this, cardList);
        // Calls setShowCb(false) on the adapter before the list is attached.
        adapterCard.setShowCb(false);
        xListView.setAdapter(adapterCard);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);

        // All three views use this activity as listener, so taps reach the switch in onClick.
        findViewById(R.id.tv_card_useless).setOnClickListener(this);
        findViewById(R.id.tv_card_buy).setOnClickListener(this);
        findViewById(R.id.tv_card_bind).setOnClickListener(this);
    }

    /*** 获取我的礼品卡*/
    protected void getCardList() {
        Map<String, String> map = new HashMap<>();
        // No SIZE is sent, unlike the coin history, so the number of cards per page is whatever
        // the server returns.
        map.put("PAGE", String.valueOf(begin));
        map.put("OP", "5600");
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String descript) {
                        try {
                            int size = obj.length();
                            Utils.onLoad(true, size, xListView);
                            // Page 1 replaces the list; later pages are appended in server order.
                            if (begin == 1) cardList.clear();
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = obj.getJSONObject(i);
                                // A malformed element throws into the catch, which stops the loop
                                // there and skips the notify step.
                                CardBindResponse cardBindResponse = new Gson()
                                        .fromJson(jsonObject.toString().trim(), CardBindResponse.class);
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
                        // Steps back one page so the failed page is requested again on the next
                        // load-more; begin never drops below 1.
                        if (begin > 1) {
                            begin--;
                        }
                        Utils.showToast(MyCardActivity.this, descript);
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
                        Utils.showToast(MyCardActivity.this, "请求失败或解析数据错误");
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Pull gestures send their requests with pd set to null, and refresh restarts from page 1.
        pd = null;
        begin = 1;
        getCardList();
    }

    @Override
    public void onLoadMore() {
        pd = null;
        // Advanced before the request is sent; the failure handlers undo it.
        begin++;
        getCardList();
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first; the three card buttons are handled here.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.tv_card_useless://无效礼品卡
                startActivity(new Intent(this, MyUselessCardActivity.class));
                break;
            case R.id.tv_card_buy://购买礼品卡
                startActivity(new Intent(this, CardBuyActivity.class));
                break;
            case R.id.tv_card_bind://绑定礼品卡
                startActivity(new Intent(this, CardBindActivity.class));
                break;
        }
    }
}
