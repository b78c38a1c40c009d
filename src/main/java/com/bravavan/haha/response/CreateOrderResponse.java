/*
 * Holder for an order's code and id strings and its double amount.
 */
package com.bravavan.haha.response;

public class CreateOrderResponse {
    /**
     * 订单编号
     */
    public String ORDERCODE;
    /**
     * 订单ID
     */
    public String ID;
    /**
     * 订单金额
     */
    public double AMOUNT;
}
