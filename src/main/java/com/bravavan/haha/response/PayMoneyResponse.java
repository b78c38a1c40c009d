/*
 * Lowercase noncestr, prepay_id, sign, mch_id and timestamp strings plus an uppercase ALIPAY
 * string.
 */
package com.bravavan.haha.response;

public class PayMoneyResponse {

    public String noncestr;
    public String prepay_id;
    public String sign;
    public String mch_id;
    public String timestamp;

    public String ALIPAY;

}
