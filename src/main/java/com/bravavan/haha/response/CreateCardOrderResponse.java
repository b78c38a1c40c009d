/*
 * Card order holder with ids, an order code, three monetary doubles and int ORDERSTATUS and
 * ORDERNUM.
 */
package com.bravavan.haha.response;

public class CreateCardOrderResponse {

    public String ORDER_CARD_ID;
    public String ANNUAL_CARD_ID;
    public String ORDERCODE;
    public double ACTUAL_MONEY;
    public double MONEY;
    public double MONEYTO;
    public String CONTENT;
    public String CREATETIME;
    public int ORDERSTATUS;
    public int ORDERNUM;
}
