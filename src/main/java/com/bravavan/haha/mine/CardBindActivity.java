/*
 * Looks up a card by the code typed into etSearch and shows the answer as a single row. A tap on
 * the search button reaches onClick, which calls getCardBindList. That method posts PASSWORD with
 * OP "5606". On success it replaces the contents of cardBindList, the list the adapter was built
 * on, and refreshes the ListView.
 */
package com.bravavan.haha.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterCardBind;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.CardBindResponse;
import com.bravavan.haha.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.bravavan.haha.net.Const;

public class CardBindActivity extends BaseActivity {
    private ListView listView;
    /**
     * The adapter shares this list by reference, so changes made here appear after
     * notifyDataSetChanged.
     */
    private List<CardBindResponse> cardBindList;
    private AdapterCardBind adapterCardBind;
    private EditText etSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_card_bind);
        findViewsInit();
    }

    private void findViewsInit() {
        setTitles("绑定礼品卡");
        setRightMenu("使用规则");
        listView = (ListView) findViewById(R.id.xlv_card_bind_list);
        cardBindList = new ArrayList<>();
        adapterCardBind = new AdapterCardBind(this, cardBindList);
        listView.setAdapter(adapterCardBind);
        etSearch = (EditText) findViewById(R.id.et_card_bind_input);
        findViewById(R.id.btn_card_bind_search).setOnClickListener(this);
    }

    protected void getCardBindList() {
        String pwdStr = etSearch.getText().toString().trim();
        // A blank or whitespace-only entry only shows a toast, and no request is made.
        if (Utils.isEmpty(pwdStr)) {
            Utils.showToast(this, "请输入礼品卡卡密");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("PASSWORD", pwdStr);
            map.put("OP", "5606");
            AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, CardBindResponse.class, new
                    JsonHttpRepSuccessListener<CardBindResponse>() {
                @Override
                public void onRequestSuccess(CardBindResponse obj, String descript) {
                    try {
                        // Clearing first keeps at most one entry, so each successful search
                        // replaces the previous result instead of adding to it.
                        cardBindList.clear();
                        cardBindList.add(obj);
                        adapterCardBind.notifyDataSetChanged();
                        // The empty view is attached here and not at setup, so it is linked to the
                        // list only once a search has succeeded.
                        listView.setEmptyView(findViewById(R.id.empty));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFail(String status, String descript) {
                    // A server-side failure shows the server's description and leaves the previous
                    // result on screen.
                    Utils.showToast(CardBindActivity.this, descript);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                    Map<String, String> httpHeaders) {
                    Utils.showToast(CardBindActivity.this, "请求失败或解析数据错误");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.btn_card_bind_search:
                getCardBindList();
                break;
            default:
                break;
        }
    }
}
