/*
 * Serializable payment record, the type of OrderDetailsResponse.pay. All its fields are strings
 * except AMOUNT and CURRENCY, which are doubles.
 */
package com.bravavan.haha.response;

import java.io.Serializable;

public class PayInfo implements Serializable{

    public double AMOUNT;
    public String ORDERID;
    public String PAYTYPE;
    public double CURRENCY;
    public String ID;
    public String UPDATETIME;
    public String CREATETIME;
    public String ISDEL;
    public String COUPONID;
    public String UID;
    public String USERCOUPONID;
    public String STATUS;
}
