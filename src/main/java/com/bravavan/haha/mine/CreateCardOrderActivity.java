/*
 * Shows the confirmation details of a gift-card order, identified by the "oid" extra and fetched
 * with OP 5603, then sends the user to PayCardActivity with the order id and the amount due. When
 * payment returns RESULT_OK, this screen also sets RESULT_OK and finishes, so the success reaches
 * whoever started it.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.CreateCardOrderResponse;
import com.bravavan.haha.tools.Utils;

import java.util.HashMap;
import java.util.Map;
import com.bravavan.haha.net.Const;

/**
 * 确认订单--订单详情
 */
public class CreateCardOrderActivity extends BaseActivity {
    private TextView tvInfo, tvCount, tvTotal;

    /**
     * Filled from ACTUAL_MONEY only when the load succeeds. If submit is tapped before that, or
     * after a failed load, the double's default of 0.0 is sent as "total".
     */
    private double money;//支付金额

    /**
     * Read from the launching intent in findViewsInit and used both as ORDERCODE in the request
     * and as the "oid" extra for payment.
     */
    private String oid;//订单Id

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_create_card_order);
        findViewsInit();
        getCardOrder();
    }

    private void findViewsInit() {
        setTitles("确认订单");
        // oid must be read here, before getCardOrder runs in onCreate, because the request sends
        // it as ORDERCODE.
        oid = getIntent().getStringExtra("oid");

        tvInfo = (TextView) findViewById(R.id.tv_create_card_order_info);
        tvCount = (TextView) findViewById(R.id.tv_create_card_order_count);
        tvTotal = (TextView) findViewById(R.id.tv_create_card_order_total);

        findViewById(R.id.btn_create_card_order_submit).setOnClickListener(this);
    }

    /**
     * 该订单详情
     */
    protected void getCardOrder() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("OP", "5603");
        map.put("ORDERCODE", oid);

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, CreateCardOrderResponse.class,
                new JsonHttpRepSuccessListener<CreateCardOrderResponse>() {

                    @Override
                    public void onRequestSuccess(CreateCardOrderResponse obj, String descript) {
                        try {
                            // The face value and the price are shown on two lines of one text
                            // view; the count and the total have their own views.
                            tvInfo.setText("礼品卡 面值￥" + obj.MONEY + "\n价格：￥" + obj.MONEYTO);
                            tvCount.setText("数量：x" + obj.ORDERNUM);
                            tvTotal.setText("商品总价：￥" + obj.ACTUAL_MONEY);
                            money = obj.ACTUAL_MONEY;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        // On failure the labels keep their layout text and money stays at its last
                        // value.
                        Utils.showToast(CreateCardOrderActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode,
                                        byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(CreateCardOrderActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 matches the PayCardActivity launch in onClick, so a confirmed payment
        // closes this screen too.
        if (requestCode == 0 && resultCode == RESULT_OK) {//确认支付
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_create_card_order_submit://提交
                // "total" is passed as a double extra, taken from money as set by the last
                // successful load.
                startActivityForResult(new Intent(this, PayCardActivity.class)
                        .putExtra("oid", oid).putExtra("total", money), 0);
                break;

            default:
                break;
        }
    }
}
