/*
 * Per-date price entry; ADULT nests a PriceResponse for that date.
 */
package com.bravavan.haha.response;

public class DatePriceResponse {
    public String DATE;
    public double PRICE;
    public String TRIPSTARTDATE;
    public PriceResponse ADULT;

    public boolean isInLastMonth;//是否是上一个月检验无定状态
}
