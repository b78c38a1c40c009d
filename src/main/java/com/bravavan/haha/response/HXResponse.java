/*
 * Holder with CODE, title and image strings, int STATUS, NUM and SALECOUNT, and CHANGETIME.
 */
package com.bravavan.haha.response;

public class HXResponse {

    public String CODE;
    public String NICKNAME;
    public String TITLE;
    public String IMGS;
    public int STATUS;//''0:未兑换,1:已兑换,2:未兑换,3：已转让;'
    public int NUM;
    public int SALECOUNT;
    public String CHANGETIME;
}
