/*
 * Payment screen that takes an order total from the launching intent and lets the user lower it
 * with one coupon, a coin balance and gift cards. It then submits the order with the chosen
 * payment method. onCreate wires the views and starts three independent requests: user balance,
 * coupons for the order, and gift card count. Their callbacks fill in the UI. The price fields are
 * shared by the checkbox listeners and activity results, and each change recomputes the shown
 * amount as total minus coupon minus coins, then minus cards, floored at zero. The payment
 * response goes to WeChat, or to Alipay on a background thread whose result returns through a
 * Handler; success opens BuyDoneActivity, whose OK result closes this screen.
 */
package com.bravavan.haha.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.activity.ShowRuleActivity;
import com.bravavan.haha.alipay.PayResult;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.mine.MyCardSelectActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.Const;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.CouponResponse;
import com.bravavan.haha.response.PayMoneyResponse;
import com.bravavan.haha.response.UserInfoResponse;
import com.bravavan.haha.tools.Utils;
import com.weixin.paydemo.wxapi.WeiXinPay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
  * 支付页面
  *
  */
public class PayActivity extends BaseActivity {
    /**
     * Product id read from the intent, sent as PRODUCTID and forwarded to BuyDoneActivity.
     */
    private String pid;
    /**
     * Order id read from the intent, used both for the coupon lookup and for the payment request.
     */
    private String oid;
    /**
     * Coupons in server order; a coupon's index equals the view id given to its checkbox, so
     * couponList.get(view id) finds the coupon that was tapped.
     */
    private List<CouponResponse> couponList;
    /**
     * ID of the selected coupon, cleared to "" on uncheck; payOrder sends "" when it is empty.
     */
    private String cid;
    /**
     * Gift card ids returned by MyCardSelectActivity; sent only when non-empty.
     */
    private String cardIds;
    private double totalPrice = 0;//原始金额
    /**
     * Fixed coupons set this to CONDITIONMONEY; discount coupons set it to totalPrice * (1 -
     * DISCOUNT).
     */
    private double dkPrice = 0;//优惠券价格
    private TextView tvTotalAmount;//订单总金额
    private TextView tvFactAmount;//实付款

    private TextView tvBi;//用户总淘币
    private CheckBox cbBi;//淘币抵扣多少
    private LinearLayout layoutPayBi; //淘币抵扣布局

    private LinearLayout layoutPayCard;//可用礼品卡
    private TextView tvCardNum;//用户礼品卡数量
    private TextView tvCardPrice;//礼品卡抵扣入口
    private LinearLayout layoutCoupon;//是否有可用优惠券

    private double totalBi=0;//用户拥有总淘币
    private double biPrice=0;//通过淘币抵扣的金额
    /**
     * Amount after coupon and coins but before gift cards; this is the "total" handed to the card
     * selection screen.
     */
    private double dkhPrice=0;//抵扣后价格
    private double cardPrice=0;//礼品卡抵扣金额
    /**
     * "0" is Alipay and "1" is WeChat, set by the payment-way radio group and sent as PAYTYPE.
     */
    private String payWayStr="0";//支付方式
    /**
     * 支付宝支付业务
     */
    private static final int SDK_PAY_FLAG = 1;
    private LinearLayout llayoutCoupons;
    /**
     * View id (equal to list index) of the checked coupon checkbox, or -1 for none; used to
     * uncheck the previous coupon so at most one stays checked.
     */
    public int checkedCouponId=-1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is BuyDoneActivity; its OK result is passed up and this screen closes.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }else if(requestCode ==1&&resultCode==RESULT_OK&&data!=null){
            cardIds=data.getStringExtra("ids");
            cardPrice=data.getDoubleExtra("card_dk",0);
            tvFactAmount.setText("实际支付￥" + Utils.formatDouble2((dkhPrice - cardPrice > 0) ? (dkhPrice - cardPrice) : 0));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity in the App instance's activity list.
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_pay);
        // Must run before the requests, because their callbacks write into the views bound here;
        // the three requests are asynchronous and may complete in any order.
        findViewsInit();
        getUserInfo();
        getCouponList();
        getCardList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag before navigating, so a later resume does not open BuyDoneActivity a
        // second time. The result is then handled by onActivityResult request 0, with the same
        // extras as the Alipay success path.
        if (Const.wx_pay_done) {
            Const.wx_pay_done = false;
            String ocode = getIntent().getStringExtra("ocode");
            String oname = getIntent().getStringExtra("oname");
            String odate = getIntent().getStringExtra("odate");
            boolean isUnit = getIntent().getBooleanExtra("isUnit", false);
            String gid = getIntent().getStringExtra("gid");
            startActivityForResult(new Intent(this, BuyDoneActivity.class)
                    .putExtra("ocode", ocode)
                    .putExtra("oname", oname)
                    .putExtra("odate", odate)
                    .putExtra("pid", pid)
                    .putExtra("isUnit", isUnit)
                    .putExtra("gid", gid), 0);

        }
    }

    private void findViewsInit() {
        setTitles("支付");
        pid = getIntent().getStringExtra("pid");
        oid = getIntent().getStringExtra("oid");
        // Defaults to 0 when the extra is missing.
        totalPrice = getIntent().getDoubleExtra("total", 0);
        llayoutCoupons = (LinearLayout) findViewById(R.id.llayout_pay);
        couponList = new ArrayList<>();
        tvTotalAmount = (TextView) findViewById(R.id.tv_pay_total_amount);
        tvFactAmount = (TextView) findViewById(R.id.tv_pay_fact_amount);
        tvBi = (TextView) findViewById(R.id.tv_pay_bi);
        cbBi = (CheckBox) findViewById(R.id.cb_pay_bi);
        findViewById(R.id.iv_pay_bi_rule).setOnClickListener(this);
        layoutPayBi = (LinearLayout) findViewById(R.id.llayout_pay_bi);
        layoutPayCard = (LinearLayout) findViewById(R.id.llayout_pay_card);
        tvCardNum = (TextView) findViewById(R.id.tv_pay_card_num);
        tvCardPrice = (TextView) findViewById(R.id.cb_pay_card_price);
        tvCardPrice.setOnClickListener(this);
        cbBi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking coins is refused when the coupon already covers the total. Otherwise
                // biPrice takes the capped coin amount. Example: total 100, coupon 30, coins 50
                // gives biPrice 50 and dkhPrice 20; with coins 90, getBi is 70 and dkhPrice is 0.
                if (b){
                    if (totalPrice - dkPrice <= 0) {
                        Utils.showToast(PayActivity.this, "优惠券已抵扣全部金额");
                        // Unchecking re-enters this listener with b false, which zeroes biPrice
                        // and refreshes the amount; the return then skips the rest of this call.
                        compoundButton.setChecked(false);
                        return;
                    }else {
                        biPrice=getBi();
                    }
                }else {
                    biPrice =0;
                }
                dkhPrice = (totalPrice - dkPrice-biPrice > 0) ? (totalPrice - dkPrice-biPrice) : 0;
                tvFactAmount.setText("实际支付￥" + Utils.formatDouble2((dkhPrice - cardPrice > 0) ? (dkhPrice - cardPrice) : 0));
            }
        });
        // Initial display assumes no deductions.
        tvTotalAmount.setText("订单金额：￥" + Utils.formatDouble2(totalPrice));
        tvFactAmount.setText("实际支付￥" + Utils.formatDouble2(totalPrice));
        // Starts at the full total so the card screen gets a valid amount even before any coupon
        // or coin choice.
        dkhPrice = totalPrice;
        findViewById(R.id.btn_pay_submit).setOnClickListener(this);
        layoutCoupon = (LinearLayout) findViewById(R.id.llayout_pay_coupon_list);
        RadioGroup payWayRg = (RadioGroup) findViewById(R.id.rg_pay_way);
        payWayRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // Only these two ids are mapped; any other id leaves payWayStr unchanged.
                switch (i) {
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

    private double getBi(){
        // Coin deduction is the smaller of the balance and what remains after the coupon, and is
        // never negative. Example: totalBi 12.5, total 100, coupon 95 gives 5; a coupon above the
        // total gives 0.
        return totalBi > (totalPrice - dkPrice) ? (((totalPrice - dkPrice) > 0) ? (totalPrice - dkPrice) : 0) : totalBi;
    }

    protected void getUserInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("UID", preferences.getUserId());//用户ID
        map.put("OP", "1007");
        AsynHttpRequest.httpPost(pd, PayActivity.this, Const.BASE_URL,
                map, UserInfoResponse.class,
                new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse obj, String descript) {
                        try {
                            String biStr;
                            // An empty CURRENCY counts as zero coins.
                            if (Utils.isEmpty(obj.CURRENCY)) {
                                biStr = "0";
                            }else {
                                biStr = obj.CURRENCY;
                            }
                            // The server value is divided by 100, so "1234" becomes 12.34; results
                            // below 0.01 become 0, which hides the coin row. A non-numeric value
                            // throws, and the catch leaves the UI unchanged.
                            totalBi = (Double.valueOf(biStr) / 100) < 0.01 ? 0 : Double.valueOf(biStr) / 100;
                            layoutPayBi.setVisibility(totalBi == 0 ? View.GONE : View.VISIBLE);
                            tvBi.setText("淘币(可用淘币：￥" + totalBi + ")");
                            // The label reflects the coupon state at this moment; the coupon
                            // listener rewrites it whenever the coupon changes.
                            cbBi.setText("淘币抵扣金额：￥" + getBi());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(PayActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(PayActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * Requests only the first page of coupons for this order.
     */
    protected void getCouponList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("PAGE", "1");
        map.put("OP", "1017");
        map.put("ORDERID", oid);//订单ID
        AsynHttpRequest.httpPost(pd, PayActivity.this,
                Const.BASE_URL, map,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String descript) {
                        try {
                            int size = obj.length();
                            if (size > 0) {
                                layoutCoupon.setVisibility(View.VISIBLE);
                                // Clears the list but not llayoutCoupons; this runs once from
                                // onCreate, so list indices and checkbox ids stay aligned.
                                couponList.clear();
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                for (int i = 0; i < size; i++) {
                                    JSONObject jsonObject = obj.getJSONObject(i);
                                    final CouponResponse couponResponse = new Gson().fromJson(
                                            jsonObject.toString().trim(), CouponResponse.class);
                                    couponList.add(couponResponse);
                                    CheckBox cbCoupon = (CheckBox) getLayoutInflater().inflate(R.layout.view_coupon, null);
                                    cbCoupon.setLayoutParams(params);
                                    // Ids 0..size-1 let the listener map a checkbox back to its
                                    // coupon through couponList.get(getId()).
                                    cbCoupon.setId(i);
                                    cbCoupon.setText(couponResponse.CONTENT);
                                    cbCoupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                            if (b) {
                                                // A new coupon is refused when checked coins already
                                                // cover the remaining amount. The test uses getBi()
                                                // with the coupon that is still applied.
                                                if (cbBi.isChecked()&&totalPrice - dkPrice-getBi() <= 0) {
                                                    Utils.showToast(PayActivity.this, "淘币已抵扣全部金额");
                                                    compoundButton.setChecked(false);
                                                    return;
                                                }
                                                // Unchecking the previous box fires its listener
                                                // with b false, which resets checkedCouponId, cid
                                                // and dkPrice. This must happen before the
                                                // assignments below, or that reset would wipe the
                                                // new coupon's values.
                                                if (checkedCouponId!=-1){
                                                    CheckBox cb=(CheckBox) findViewById(checkedCouponId);
                                                    if (cb!=null){
                                                        cb.setChecked(false);
                                                    }
                                                }
                                                checkedCouponId=compoundButton.getId();
                                                cid = couponList.get(compoundButton.getId()).ID;
                                                // Type 0 deducts a fixed CONDITIONMONEY; any other
                                                // type is a rate, so total 200 with DISCOUNT 0.9
                                                // gives dkPrice 20.
                                                if (couponResponse.COUPONTYPE == 0) {
                                                    dkPrice = couponList.get(compoundButton.getId()).CONDITIONMONEY;
                                                } else {
                                                    //折扣（九折传0.9）
                                                    dkPrice = totalPrice - totalPrice * couponResponse.DISCOUNT;
                                                }
                                            } else {
                                                checkedCouponId=-1;
                                                cid = "";
                                                dkPrice = 0;
                                            }
                                            // Coins are recomputed through getBi() rather than
                                            // read from biPrice, so the coin share follows the new
                                            // coupon. Example: total 100, coupon 20, coins 30
                                            // checked gives dkhPrice 50, shown as 40 with
                                            // cardPrice 10.
                                            cbBi.setText("淘币抵扣金额：￥" + getBi());
                                            dkhPrice = (totalPrice - dkPrice-(cbBi.isChecked()?getBi():0) > 0) ? (totalPrice - dkPrice-(cbBi.isChecked()?getBi():0)) : 0;
                                            tvFactAmount.setText("实际支付￥" + Utils.formatDouble2((dkhPrice - cardPrice > 0) ? (dkhPrice - cardPrice) : 0));
                                        }
                                    });
                                    llayoutCoupons.addView(cbCoupon);
                                }
                            } else {
                                // No coupons for this order hides the coupon section.
                                layoutCoupon.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(PayActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(PayActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * Only the count of gift cards is used here; the actual selection happens in
     * MyCardSelectActivity.
     */
    protected void getCardList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("PAGE", "1");
        map.put("OP", "5600");
        AsynHttpRequest.httpPost(pd, PayActivity.this, Const.BASE_URL, map, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String descript) {
                        try {
                            int size = obj.length();
                            // The card entry is shown only when at least one card exists.
                            layoutPayCard.setVisibility(size>0?View.VISIBLE:View.GONE);
                            tvCardNum.setText("礼品卡(可用礼品卡：" + size + "张)");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(PayActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(PayActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * Builds the payment request from the current selections, with no local validation of the
     * amount.
     */
    protected void payOrder() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("OP", "4004");
        map.put("ORDERID", oid);//订单ID
        map.put("PAYTYPE", payWayStr);
        map.put("ID", Utils.isEmpty(cid) ? "" : cid);
        map.put("PRODUCTID", pid);
        // The ternary yields a boxed Double or a String, so String.valueOf gives e.g. "12.5" when
        // coins are checked and "" otherwise.
        map.put("CURRENCY", String.valueOf(cbBi.isChecked() ? getBi() : ""));//淘币抵扣金额，不抵扣则传空
        if (!Utils.isEmpty(cardIds)) {
            map.put("URSER_CARD_IDS", cardIds);
        }
        // Passes null where the other requests pass pd.
        AsynHttpRequest.httpPost(null, PayActivity.this,
                Const.BASE_URL, map,
                PayMoneyResponse.class,
                new JsonHttpRepSuccessListener<PayMoneyResponse>() {
                    @Override
                    public void onRequestSuccess(PayMoneyResponse obj,
                                                 String descript) {
                        try {
                            // A response with neither an Alipay order string nor a prepay id sets
                            // RESULT_OK and closes without any third-party payment step.
                            if (obj.ALIPAY != null || obj.prepay_id != null) {
                                if (payWayStr.equals("1")) {
                                    IWXAPI msgApi = WXAPIFactory.createWXAPI(PayActivity.this, "YOUR_WECHAT_APP_ID", false);
                                    // Compares the installed WeChat API level with the SDK's
                                    // minimum for payment before launching; completion is picked
                                    // up later in onResume through Const.wx_pay_done.
                                    boolean isPaySupported = msgApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
                                    if (!isPaySupported) {
                                        Utils.showToast(PayActivity.this, "未安装微信或微信版本不支持在线支付");
                                    } else {
                                        new WeiXinPay(PayActivity.this, obj.prepay_id, obj.mch_id, obj.sign, obj.timestamp, obj.noncestr);
                                    }
                                } else {
                                    alipay(obj);
                                }
                            } else {
                                Utils.showToast(PayActivity.this, descript);
                                setResult(RESULT_OK);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(PayActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(PayActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch views even though the Alipay call runs on a worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(PayActivity.this, "支付成功");
                        // Same extras and request code as the WeChat path in onResume, so both
                        // finish through onActivityResult request 0.
                        String ocode = getIntent().getStringExtra("ocode");
                        String oname = getIntent().getStringExtra("oname");
                        String odate = getIntent().getStringExtra("odate");
                        boolean isUnit = getIntent().getBooleanExtra("isUnit", false);
                        String gid = getIntent().getStringExtra("gid");
                        startActivityForResult(new Intent(PayActivity.this, BuyDoneActivity.class)
                                .putExtra("ocode", ocode)
                                .putExtra("oname", oname)
                                .putExtra("odate", odate)
                                .putExtra("pid", pid)
                                .putExtra("isUnit", isUnit)
                                .putExtra("gid", gid), 0);

                    } else {
                        Utils.showToast(PayActivity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread, and the result map is
     * handed back to mHandler tagged SDK_PAY_FLAG.
     */
    private void alipay(final PayMoneyResponse obj) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(obj.ALIPAY, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在后台线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_pay_bi_rule:
                // Opens the rule screen with index 3.
                startActivity(new Intent(this, ShowRuleActivity.class).putExtra("index", 3));
                break;
            case R.id.cb_pay_card_price://抵扣
                // Passes dkhPrice, the amount after coupon and coins, so the card screen can limit
                // the deduction; the result returns as request 1.
                startActivityForResult(new Intent(this,MyCardSelectActivity.class).putExtra("total",dkhPrice),1);
                break;
            case R.id.btn_pay_submit:
                // Submits with whatever coupon, coin, card and method state is current.
                payOrder();
                break;
            default:
                break;
        }
    }
}
