/*
 * Serializable code entry tied to an order through ORDERID; it is the element type of
 * OrderDetailsResponse's ORDERPAR and ORDERPARCANTK.
 */
package com.bravavan.haha.response;

import java.io.Serializable;

public class QMResponse implements Serializable {


    public String ID;
    public String CODE;
    public String ORDERID;
    public int STATUS;//取票状态'''0:未取&gt;&gt;已付款或已预订;10:已取&gt;&gt;交易完成;20已转&gt;&gt;交易完成,30已核销&gt;&gt;交易完成;'
}
