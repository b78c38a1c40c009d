/*
 * Lets the user pick a card face value or type an amount, choose a quantity and place a purchase
 * order. onCreate loads the face values with getCardSelectList, which builds adapterCardSelect
 * only when the response arrives; until then the text watcher, the quantity buttons and submit do
 * nothing. The adapter fields result and resultMZ, read and written here, feed the amount to pay
 * and the total, each multiplied by num. createCardOrder posts the order and opens
 * CreateCardOrderActivity. When that returns RESULT_OK, this screen passes RESULT_OK back and
 * closes.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterCardSelect;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.home.QXWebViewActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.CardSelectResponse;
import com.bravavan.haha.response.CreateCardOrderResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

public class CardBuyActivity extends BaseActivity {
    private MyGridView myGridView;
    private List<CardSelectResponse> cardSelectList;
    private AdapterCardSelect adapterCardSelect;
    private CheckBox checkBox;
    /**
     * Quantity of cards, starting at 1. The minus button decrements it only while it is above 1.
     */
    public int num = 1;
    public EditText etPrice;
    public TextView tvTotal;
    public TextView tvNum;
    public TextView tvNeedPay;
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static CardBuyActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_card_select);
        findViewsInit();
        getCardSelectList();
    }

    private void findViewsInit() {
        setTitles("购买新卡");
        setRightMenu("购买记录");
        myGridView = (MyGridView) findViewById(R.id.mgv_card_select);
        cardSelectList = new ArrayList<>();
        etPrice = (EditText) findViewById(R.id.et_card_select_money);
        tvTotal = (TextView) findViewById(R.id.tv_card_select_total);
        tvNum = (TextView) findViewById(R.id.tv_card_select_num);
        tvNeedPay = (TextView) findViewById(R.id.tv_card_select_need_pay);
        findViewById(R.id.iv_card_select_jian).setOnClickListener(this);
        findViewById(R.id.iv_card_select_jia).setOnClickListener(this);
        findViewById(R.id.btn_card_select_submit).setOnClickListener(this);
        findViewById(R.id.tv_confirm_order_rule).setOnClickListener(this);
        findViewById(R.id.tv_confirm_order_info).setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.cb_confirm_order_rule);
        tvNum.setText(String.valueOf(num));
        etPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Null until getCardSelectList succeeds, so typing before the list loads changes
                // nothing else.
                if (adapterCardSelect != null) {
                    // A typed amount clears every grid selection: a fresh map is filled with false
                    // for each position before the grid redraws.
                    adapterCardSelect.isSelected = new HashMap<>();
                    for (int i = 0; i < cardSelectList.size(); i++) {
                        adapterCardSelect.isSelected.put(i, false);
                    }
                    adapterCardSelect.notifyDataSetChanged();
                    String inputPrice = etPrice.getText().toString().trim();
                    // A lone "." would make Double.valueOf throw, so it is treated like an empty
                    // field, and both amounts fall back to 0.0.
                    if (!Utils.isEmpty(inputPrice) && !".".equals(inputPrice)) {
                        adapterCardSelect.result = Double.valueOf(inputPrice);
                        adapterCardSelect.resultMZ = Double.valueOf(inputPrice);
                    } else {
                        adapterCardSelect.result = 0.0;
                        adapterCardSelect.resultMZ = 0.0;
                    }
                    // Example: typing 50 with num 2 sets both amounts to 50.0, and both labels end
                    // in 100.0 because the doubles are joined without formatting.
                    tvTotal.setText("合计：￥" + adapterCardSelect.resultMZ * num);
                    tvNeedPay.setText("需付款：￥" + adapterCardSelect.result * num);
                }
            }
        });
    }

    protected void getCardSelectList() {
        Map<String, String> map = new HashMap<>();
        map.put("OP", "5609");
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class, new
                JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String descript) {
                        try {
                            // Each array element is turned into a CardSelectResponse with Gson. If
                            // any element fails, the exception is caught and the adapter is not
                            // built, so the buttons that depend on it stay inert.
                            int size = obj.length();
                            cardSelectList.clear();
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = obj.getJSONObject(i);
                                CardSelectResponse cardSelectResponse = new Gson().fromJson(jsonObject.toString().trim
                                        (), CardSelectResponse.class);
                                cardSelectList.add(cardSelectResponse);
                            }
                            // Each successful load creates a new adapter, replacing any earlier
                            // one along with its selection and amounts.
                            adapterCardSelect = new AdapterCardSelect(CardBuyActivity.this, cardSelectList);
                            myGridView.setAdapter(adapterCardSelect);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(CardBuyActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(CardBuyActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    protected void createCardOrder() {
        // An order is sent only when both amounts are non-zero. Otherwise a toast is shown, for
        // example after the amount field was cleared, which sets both to 0.0.
        if (adapterCardSelect.resultMZ != 0 && adapterCardSelect.result != 0) {
            Map<String, String> map = new HashMap<>();
            map.put("OP", "5598");
            // MONEY and MONEYTO carry the face value and the pay amount multiplied by num, each
            // passed through Utils.formatDouble2. ORDERNUM is the quantity.
            map.put("MONEY", Utils.formatDouble2(adapterCardSelect.resultMZ * num));
            map.put("MONEYTO", Utils.formatDouble2(adapterCardSelect.result * num));
            map.put("ORDERNUM", String.valueOf(num));
            AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, CreateCardOrderResponse.class, new
                    JsonHttpRepSuccessListener<CreateCardOrderResponse>() {
                        @Override
                        public void onRequestSuccess(CreateCardOrderResponse obj, String descript) {
                            try {
                                Utils.showToast(CardBuyActivity.this, descript);
                                // The ORDERCODE from the response goes to CreateCardOrderActivity
                                // as "oid". Request code 0 ties its result to onActivityResult
                                // below.
                                startActivityForResult(new Intent(CardBuyActivity.this, CreateCardOrderActivity.class)
                                        .putExtra("oid", obj.ORDERCODE), 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onRequestFail(String status, String descript) {
                            Utils.showToast(CardBuyActivity.this, descript);
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                            Map<String, String> httpHeaders) {
                            Utils.showToast(CardBuyActivity.this, "请求失败或解析数据错误");
                        }
                    });
        } else {
            Utils.showToast(this, "请选择礼品卡面值");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // A successful order passes RESULT_OK to the screen that started this one and
                // closes it. Any other result keeps the user here.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // the card list has not been loaded yet
        if (adapterCardSelect == null && (id == R.id.iv_card_select_jian || id == R.id.iv_card_select_jia
                || id == R.id.btn_card_select_submit)) {
            return;
        }
        // Before any button is handled, a valid typed amount overwrites result, so the totals
        // below use the latest text. resultMZ is left as it was.
        String inputPrice = etPrice.getText().toString().trim();
        if (adapterCardSelect != null && !Utils.isEmpty(inputPrice) && !".".equals(inputPrice)) {
            adapterCardSelect.result = Double.valueOf(inputPrice);
        }
        switch (id) {
            case R.id.iv_card_select_jian:
                // Decrementing stops at 1, but the labels are refreshed on every tap.
                if (num > 1) {
                    num--;
                }
                tvNum.setText(String.valueOf(num));
                tvTotal.setText("合计：￥" + adapterCardSelect.resultMZ * num);
                tvNeedPay.setText("需付款：￥" + adapterCardSelect.result * num);
                break;
            case R.id.iv_card_select_jia:
                // The quantity rises only once a positive pay amount exists, so it cannot grow
                // while nothing is chosen.
                if (adapterCardSelect.result > 0) {
                    num++;
                    tvNum.setText(String.valueOf(num));
                    tvTotal.setText("合计：￥" + adapterCardSelect.resultMZ * num);
                    tvNeedPay.setText("需付款：￥" + adapterCardSelect.result * num);
                }
                break;
            case R.id.tv_confirm_order_rule:
                startActivity(new Intent(this, SpTipActivity.class));
                break;
            case R.id.tv_confirm_order_info:
                // Forwards the "mzsm" extra of the intent that started this screen as "tip".
                startActivity(new Intent(this, QXWebViewActivity.class).putExtra("tip", getIntent().getStringExtra
                        ("mzsm")));
                break;
            case R.id.btn_card_select_submit:
                // The terms box must be ticked before createCardOrder is called; otherwise only a
                // toast is shown.
                if (checkBox.isChecked()) {
                    createCardOrder();
                } else {
                    Utils.showToast(this, "请先阅读并同意特别提示、取消条款等重要条款");
                }
                break;
            // A click on the view with id flayout_view_title opens CardOrderActivity.
            case R.id.flayout_view_title:
                startActivity(new Intent(this, CardOrderActivity.class));
                break;
            default:
                break;
        }
    }
}
