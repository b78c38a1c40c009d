/*
 * Coupon holder with text and image strings, money values as doubles and int STATUS, TYPE and
 * COUPONTYPE codes.
 */
package com.bravavan.haha.response;

public class CouponResponse {

    public String ID;
    public String CONTENT;
    public String EXPIRETIME;
    public String IMG;
    public double DISCOUNT;
    public String TITLE;
    public double EXMONEY;
    public int STATUS;
    public int TYPE;
    public int COUPONTYPE;
    public String COUPONID;
    public double CONDITIONMONEY;

}
