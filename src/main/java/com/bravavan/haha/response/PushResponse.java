/*
 * Push payload with product and thread id strings and a TYPE2 code.
 */
package com.bravavan.haha.response;

public class PushResponse {

    public String PRODUCTID;
    public String THREADID;
    /**
     * (1文章 2,商品 3，优惠劵)
     */
    public String TYPE2;
}
