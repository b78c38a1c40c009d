/*
 * PRICE, GROUPPRICE and PRICESHOW strings, with int MAXAGE and USENUM.
 */
package com.bravavan.haha.response;

public class PriceResponse {

    public String PRICESHOW;
    public int MAXAGE;
    public String ID;
    public String GROUPPRICE;
    public String PRICE;
    public int USENUM;

}
