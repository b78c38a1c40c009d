// Stand-in for the WeChat pay helper, whose source is not in the project and which would send a
// pay request to WeChat. WeChat is not installed here, so nothing is sent and nothing is paid: the
// app's paid flag (Const.wx_pay_done) stays false.
package com.weixin.paydemo.wxapi;

import android.app.Activity;
import android.util.Log;

public class WeiXinPay {

    public WeiXinPay(Activity activity, String prepayId, String mchId, String sign,
                     String timestamp, String nonceStr) {
        Log.i("WeiXinPay", "WeChat is not installed; prepay " + prepayId + " left unpaid");
    }
}
