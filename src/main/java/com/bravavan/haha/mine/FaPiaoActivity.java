/*
 * Shows an invoice form for the orders picked on the previous screen, posts it to the server and,
 * when the reply carries payment data, hands off to WeChat Pay or Alipay. The amount and order
 * codes arrive as the "amount" and "oids" intent extras. The three radio groups keep fpType,
 * fpTaiTou and payType current, and submitFaPiao reads those fields plus the text inputs when the
 * submit button is pressed. An Alipay payment runs on a worker thread and reports back through
 * mHandler; a WeChat payment is noticed through the shared Const.wx_pay_done flag when the screen
 * resumes. Each finished route ends the screen with RESULT_OK.
 */
package com.bravavan.haha.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.alipay.PayResult;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.Const;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.GetAddrResponse;
import com.bravavan.haha.response.PayMoneyResponse;
import com.bravavan.haha.tools.Utils;
import com.weixin.paydemo.wxapi.WeiXinPay;

import java.util.HashMap;
import java.util.Map;

public class FaPiaoActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup rgType, rgTaiTou, rgPayType;
    private LinearLayout layoutShuiHao, layoutInfo, layoutPay;
    private EditText etTaiTou, etShuiHao, etContent, etName, etPhone, etEmail;
    private TextView tvAddr, tvAmount;
    /**
     * These codes are sent as-is in the request and change only in onCheckedChanged, so the
     * defaults apply until the user touches a radio group.
     */
    private String fpType = "0";//0-电子发票1-纸质发票
    private String fpTaiTou = "0";//0-单位1-个人
    /**
     * Decides which SDK handles a payment reply: "1" goes to WeChat, any other value to Alipay.
     */
    private String payType = "1";//0-支付宝 1-微信

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_fapiao);
        findViewsInit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WeChat result does not come back to this activity directly, so the static flag is
        // read here and cleared at once; clearing it stops a later visit to this screen from
        // closing itself straight away.
        if (Const.wx_pay_done) {
            Const.wx_pay_done = false;
            setResult(RESULT_OK);
            finish();
        }
    }

    private void findViewsInit() {
        setTitles("发票与报销");

        rgType = (RadioGroup) findViewById(R.id.rg_fapiao_type);
        rgType.setOnCheckedChangeListener(this);
        rgTaiTou = (RadioGroup) findViewById(R.id.rg_fapiao_taitou);
        rgTaiTou.setOnCheckedChangeListener(this);

        layoutShuiHao = (LinearLayout) findViewById(R.id.llayout_fapiao_shuihao);
        layoutInfo = (LinearLayout) findViewById(R.id.llayout_fapiao_info);
        layoutPay = (LinearLayout) findViewById(R.id.llayout_fapiao_pay);

        findViewById(R.id.btn_fapiao_submit).setOnClickListener(this);

        etTaiTou = (EditText) findViewById(R.id.et_fapiao_taitou);
        etShuiHao = (EditText) findViewById(R.id.et_fapiao_shuihao);
        etContent = (EditText) findViewById(R.id.et_fapiao_content);
        etName = (EditText) findViewById(R.id.et_fapiao_name);
        etPhone = (EditText) findViewById(R.id.et_fapiao_phone);
        etEmail = (EditText) findViewById(R.id.et_fapiao_email);
        tvAmount = (TextView) findViewById(R.id.tv_fapiao_amount);

        tvAddr = (TextView) findViewById(R.id.tv_fapiao_addr);
        tvAddr.setOnClickListener(this);

        // String concatenation turns a missing extra into the text "null元".
        tvAmount.setText(getIntent().getStringExtra("amount") + "元");

        rgPayType = (RadioGroup) findViewById(R.id.rg_fapiao_pay);
        rgPayType.setOnCheckedChangeListener(this);
    }

    /**
     * Reads every input whatever the visibility of its section, so hidden tax-number or mailing
     * fields are still sent with whatever text they hold, empty if never filled.
     */
    protected void submitFaPiao() {
        String taiTouStr = etTaiTou.getText().toString();
        String shuiHaoStr = etShuiHao.getText().toString();
        String contentStr = etContent.getText().toString();
        String nameStr = etName.getText().toString();
        String phoneStr = etPhone.getText().toString();
        String emailStr = etEmail.getText().toString();
        String addrStr = tvAddr.getText().toString();

        Map<String, String> map = new HashMap<>();
        // "OP" selects the server operation; COMPANY is always sent empty, and the typed invoice
        // title goes in RISE.
        map.put("OP", "5565");
        map.put("TYPE", fpType);
        map.put("MONEY", getIntent().getStringExtra("amount"));
        map.put("RISETYPE", fpTaiTou);
        map.put("COMPANY", "");
        map.put("TAX", shuiHaoStr);
        map.put("EMAIL", emailStr);
        map.put("ADDRESS", addrStr);
        map.put("CONSIGNEE", nameStr);
        map.put("CONTENT", contentStr);
        map.put("PHONE", phoneStr);
        // The comma-joined order codes built by FaPiaoOrderActivity.onGetCount.
        map.put("ORDERCODE", getIntent().getStringExtra("oids"));
        map.put("RISE", taiTouStr);
        map.put("PAYTYPE", payType);
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, PayMoneyResponse.class, new JsonHttpRepSuccessListener<PayMoneyResponse>() {

            @Override
            public void onRequestSuccess(PayMoneyResponse obj, String descript) {
                try {
                    // Either payment field in the reply means payment is still due; when both are
                    // null the server's description is shown and the screen closes as done.
                    if (obj.ALIPAY != null || obj.prepay_id != null) {
                        if (payType.equals("1")) {//微信
                            IWXAPI api = WXAPIFactory.createWXAPI(FaPiaoActivity.this, "YOUR_WX_APP_ID", false);
                            // Compares the installed WeChat's supported API level with the SDK's
                            // minimum for payment; if WeChat is absent or too old the user only
                            // sees a toast and stays here.
                            boolean isPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
                            if (isPaySupported == false) {
                                Utils.showToast(FaPiaoActivity.this, "未安装微信或微信版本不支持在线支付");
                            } else {
                                // The WeiXinPay object is not kept; this screen learns that the
                                // payment finished only through the flag checked in onResume.
                                new WeiXinPay(FaPiaoActivity.this, obj.prepay_id, obj.mch_id, obj.sign, obj.timestamp, obj.noncestr);
                            }
                        } else {//支付宝
                            alipay(obj);
                        }
                    } else {
                        Utils.showToast(FaPiaoActivity.this, descript);
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply is only logged, leaving the user on
                    // this screen with no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                // A server-side rejection shows its description and keeps the form open so the
                // user can change it and submit again.
                Utils.showToast(FaPiaoActivity.this, descript);
            }
        }, new JsonHttpRepFailListener() {

            @Override
            public void onError(boolean isNoNet, int httpStatusCode,
                                byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(FaPiaoActivity.this, "请求失败或解析数据错误");
            }

        });
    }

    /**
     * Marks the messages that carry an Alipay result from the pay thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Utils.showToast(FaPiaoActivity.this, "支付成功");
                        // RESULT_OK makes FaPiaoOrderActivity fetch its list again; after a
                        // failure the screen stays open for another attempt.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        Utils.showToast(FaPiaoActivity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * payV2 returns only when the Alipay flow ends, so it runs on a new thread instead of the main
     * one; obj.ALIPAY is the order string from the server, and the result map goes to mHandler as
     * msg.obj under SDK_PAY_FLAG.
     */
    private void alipay(final PayMoneyResponse obj) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(FaPiaoActivity.this);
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

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
        // Electronic invoices hide the mailing-info and payment sections, paper ones show them;
        // payType is not reset, so the last pay choice is still sent for an electronic invoice.
        if (radioGroup == rgType) {//0-电子发票1-纸质发票
            switch (i) {
                case R.id.rb_fapiao_e://电子
                    layoutInfo.setVisibility(View.GONE);
                    layoutPay.setVisibility(View.GONE);
                    fpType = "0";
                    break;
                case R.id.rb_fapiao_z://纸质
                    layoutInfo.setVisibility(View.VISIBLE);
                    layoutPay.setVisibility(View.VISIBLE);
                    fpType = "1";
                    break;
            }
        }

        // A company title shows the tax-number row, a personal one hides it.
        if (radioGroup == rgTaiTou) {//0-单位1-个人
            switch (i) {
                case R.id.rb_fapiao_unit:
                    layoutShuiHao.setVisibility(View.VISIBLE);
                    fpTaiTou = "0";
                    break;
                case R.id.rb_fapiao_people://个人
                    layoutShuiHao.setVisibility(View.GONE);
                    fpTaiTou = "1";
                    break;
            }
        }

        if (radioGroup == rgPayType) {//0-支付宝 1-微信
            switch (i) {
                case R.id.rb_fapiao_wechat:
                    payType = "1";
                    break;
                case R.id.rb_fapiao_alipay:
                    payType = "0";
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the address pick started from onClick; a null intent means nothing was
        // chosen.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {//选择地址
            GetAddrResponse addr = (GetAddrResponse) data.getSerializableExtra("addr");
            // The province, city, area and street parts are joined with no separator.
            tvAddr.setText(addr.PROVINCENAME + addr.CITYNAME + addr.AREANAME + addr.ADDRESS);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_fapiao_addr://详细地址
                // Opens the address list in "select" mode; its answer arrives in onActivityResult
                // under request code 0.
                startActivityForResult(new Intent(this, AddrActivity.class).putExtra("flag", "select"), 0);
                break;
            case R.id.btn_fapiao_submit://提交发票
                submitFaPiao();
                break;
        }
    }
}
