/*
 * Pays for an order whose code and total arrive in the intent as "oid" and "total", using either
 * Alipay or WeChat as chosen in a radio group. Pressing submit posts the order code and pay type
 * to the server. If the response carries no payment data, the screen ends. Otherwise the
 * response's fields go either to the WeChat SDK wrapper or to Alipay's PayTask, which runs on a
 * background thread. Alipay's result comes back through mHandler. WeChat completion is read in
 * onResume from the static Const.wx_pay_done flag. Both success paths set RESULT_OK and finish.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.activity.ShowRuleActivity;
import com.bravavan.haha.alipay.PayResult;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.Const;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.PayMoneyResponse;
import com.bravavan.haha.tools.Utils;
import com.weixin.paydemo.wxapi.WeiXinPay;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付卡
 */
public class PayCardActivity extends BaseActivity {
    /**
     * Message code that tags Alipay results posted from the payment thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Holds the "oid" extra, which payOrder sends as ORDERCODE.
     */
    private String oid;
    /**
     * Read from the "total" extra, with a default of 0, and used only for the displayed amount.
     * The server request carries just the order code and the pay type.
     */
    private double totalPrice = 0;

    private TextView tvFactAmount;
    /**
     * Starts as "0", so Alipay is used unless the WeChat button gets checked.
     */
    private String payWayStr = "0";//0-支付宝,1-微信

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_pay_card);
        findViewsInit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is static, so it is cleared before finishing. Otherwise the next instance of
        // this screen would end on its first resume.
        if (Const.wx_pay_done) {
            Const.wx_pay_done = false;
            setResult(RESULT_OK);
            finish();
        }
    }

    private void findViewsInit() {
        setTitles("支付");
        setRightMenu("协议条款");

        oid = getIntent().getStringExtra("oid");
        totalPrice = getIntent().getDoubleExtra("total", 0);
        tvFactAmount = (TextView) findViewById(R.id.tv_pay_fact_amount);//待支付
        tvFactAmount.setText("实际支付￥" + Utils.formatDouble2(totalPrice));
        // Clicks on the submit button reach the onClick override below.
        findViewById(R.id.btn_pay_submit).setOnClickListener(this);

        RadioGroup payWayRg = (RadioGroup) findViewById(R.id.rg_pay_way);
        payWayRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                // Any other id leaves payWayStr unchanged.
                switch (checkedId) {
                    case R.id.rb_pay_alipay:
                        payWayStr = "0";
                        break;
                    case R.id.rb_pay_wechat:
                        payWayStr = "1";
                        break;
                }
            }
        });
    }

    /****************************************
     * 支付
     ******************************************/
    protected void payOrder() {
        Map<String, String> map = new HashMap<>();
        map.put("OP", "5601");
        map.put("ORDERCODE", oid);
        map.put("PAYTYPE", payWayStr);

        AsynHttpRequest.httpPost(null, this, Const.BASE_URL, map, PayMoneyResponse.class,
                new JsonHttpRepSuccessListener<PayMoneyResponse>() {
                    @Override
                    public void onRequestSuccess(PayMoneyResponse obj, String descript) {
                        try {
                            // A response with neither Alipay data nor a WeChat prepay id ends the
                            // screen with RESULT_OK and shows the server's message, without
                            // opening either SDK.
                            if (obj.ALIPAY == null && obj.prepay_id == null) {
                                Utils.showToast(PayCardActivity.this, descript);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // payWayStr is read when the response arrives, so the branch
                                // follows whichever button is checked at that moment.
                                if (payWayStr.equals("1")) {
                                    boolean isPaySupported = false;
                                    IWXAPI api = WXAPIFactory.createWXAPI(PayCardActivity.this, "YOUR_WECHAT_APP_ID", false);
                                    // 微信支付所需的最低 SDK 版本
                                    if (api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
                                        isPaySupported = true;
                                    }

                                    // When payment is not supported, the screen stays open and no
                                    // result is set.
                                    if (!isPaySupported) {
                                        Utils.showToast(PayCardActivity.this, "未安装微信或微信版本不支持在线支付");
                                        return;
                                    } else {
                                        // The WeiXinPay object is not kept. Completion is picked
                                        // up later in onResume through Const.wx_pay_done.
                                        new WeiXinPay(PayCardActivity.this, obj.prepay_id, obj.mch_id, obj.sign, obj.timestamp, obj.noncestr);
                                    }
                                } else {
                                    alipay(obj);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(PayCardActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(PayCardActivity.this, "请求失败或解析数据错误");
                    }
                }
        );
    }

    private void alipay(final PayMoneyResponse obj) {
        // payV2 returns only after the Alipay flow ends, so it runs on its own thread. Its result
        // map is sent back through mHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayCardActivity.this);
                Map<String, String> result = alipay.payV2(obj.ALIPAY, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The handler is created with no Looper argument while the activity is constructed on the main
     * thread, so handleMessage runs there, where toasts and finish are allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(PayCardActivity.this, "支付成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Any other status shows a failure toast and keeps the screen open, so
                        // submit can be pressed again.
                        Utils.showToast(PayCardActivity.this, "支付失败");
                    }
                    break;
                }

                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void onClick(View v) {
        // super.onClick runs first, so BaseActivity still handles its own views.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            // Both ids open ShowRuleActivity with index 3.
            case R.id.flayout_view_title:
            case R.id.iv_pay_bi_rule:
                startActivity(new Intent(this, ShowRuleActivity.class).putExtra("index", 3));
                break;
            case R.id.btn_pay_submit:
                payOrder();
                break;
        }
    }
}
