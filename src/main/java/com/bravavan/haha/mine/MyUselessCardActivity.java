/*
 * Shows a pull-to-refresh list of cards fetched page by page from the server and drawn by
 * AdapterCard. onCreate builds the views and requests page 1. onRefresh and onLoadMore reset or
 * advance the shared page counter begin and then call getCardList again. Its success callback
 * parses each JSON element with Gson into the list that the adapter holds, and replaces the
 * contents only for page 1. Both failure callbacks step begin back, so a failed page can be asked
 * for again.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterCard;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.home.TipActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.CardBindResponse;
import com.bravavan.haha.response.CouponResponse;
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
 * 已用完的卡或过期的卡
 */
public class MyUselessCardActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView xListView;
    private AdapterCard adapterCard;
    /**
     * The adapter is built on this same list instance, so the list is only cleared and added to,
     * never reassigned, and notifyDataSetChanged then redraws it.
     */
    private List<CardBindResponse> cardList;

    /**
     * One-based page number sent as PAGE. Refresh sets it to 1, load-more advances it, and the
     * failure callbacks roll it back.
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
        setTitles("已用完/已过期的卡");

        xListView = (XListView) findViewById(R.id.xlv_card_list);
        cardList = new ArrayList<>();
        adapterCard = new AdapterCard(this, cardList);
        xListView.setAdapter(adapterCard);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Only pull-to-refresh is enabled at first. The result count of each response is handed to
        // Utils.onLoad.
        xListView.setPullLoadEnable(false);

        // Hides the tv_card_useless and layout_card_opera views of the card-list layout on this
        // screen.
        findViewById(R.id.tv_card_useless).setVisibility(View.GONE);
        findViewById(R.id.layout_card_opera).setVisibility(View.GONE);
    }

    protected void getCardList() {
        Map<String, String> map = new HashMap<>();
        map.put("PAGE", String.valueOf(begin));
        map.put("OP", "5608");

        // pd comes from BaseActivity. onRefresh and onLoadMore set it to null before calling here.
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String descript) {
                        try {
                            int size = obj.length();
                            Utils.onLoad(true, size, xListView);
                            // Page 1 replaces the list and any later page appends to it: with 10
                            // cards shown, a page-2 response of 5 leaves 15.
                            if (begin == 1) cardList.clear();
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = obj.getJSONObject(i);
                                // An exception on any element jumps to the catch, which skips the
                                // notify and empty-view steps for this response.
                                CardBindResponse cardBindResponse = new Gson().fromJson(jsonObject.toString().trim(), CardBindResponse.class);
                                cardList.add(cardBindResponse);
                            }
                            adapterCard.notifyDataSetChanged();

                            // 判断是否有数据
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        // Undoes the increment made by onLoadMore. A failed request for page 3
                        // leaves begin at 2, so the next load-more asks for page 3 again. Page 1
                        // is never lowered.
                        if (begin > 1) {
                            begin--;
                        }
                        Utils.showToast(MyUselessCardActivity.this, descript);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        if (begin > 1) {
                            begin--;
                        }
                        Utils.showToast(MyUselessCardActivity.this, "请求失败或解析数据错误");
                        Utils.onLoad(false, 0, xListView);
                    }
                }
        );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the clicked row as a CouponResponse and passes its CONTENT to TipActivity as
        // "tip", with flag "coupon".
        CouponResponse couponResponse = (CouponResponse) parent.getItemAtPosition(position);
        startActivity(new Intent(this, TipActivity.class)
                .putExtra("tip", couponResponse.CONTENT).putExtra("flag", "coupon"));
    }

    @Override
    public void onRefresh() {
        // Clears pd and returns to page 1, so the success callback replaces the whole list.
        pd = null;
        begin = 1;
        getCardList();
    }

    @Override
    public void onLoadMore() {
        pd = null;
        // Asks for the next page. A failed request steps begin back in the callbacks above.
        begin += 1;
        getCardList();
    }
}
