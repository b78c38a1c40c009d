/*
 * Package item holder with double prices, person limits kept as strings, an int KUCUN and a string
 * TYPE code.
 */
package com.bravavan.haha.response;

public class DinnerResponse {

    public String ID;
    public String TITLE;
    public String CONTENT;
    public double GROUPPRICE;
    public String PRODUCTID;
    public String MAXPERSON;
    public String MINPERSON;
    public int KUCUN;
    public String TRIPSTARTDATE;
    public String TYPE;//1.酒店v 2.交通 3.景点 4.导游 5.儿童价 6.保险 7.土特产 8.特色餐
    public String PIMG;
    public double MAXPRICE;
    public double MINPRICE;
}
