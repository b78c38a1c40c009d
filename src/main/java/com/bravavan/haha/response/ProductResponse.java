/*
 * Product list entry in which PRICE, MONEY, STOCK and SALECOUNT are strings and PRIMARYTO is a
 * double. MINPERSON is an int here but a String in ProductDetailsResponse.
 */
package com.bravavan.haha.response;

public class ProductResponse {

    public String OBJID;
    public String ID;
    public int TYPE;
    public String NUMBER;
    public String TITLE;
    public String CONTENT;
    public String PRICE;
    public String IMGS;
    public String TAGS;
    public String STOCK;
    public String MONEY;
    public int STATUS;//状态 1上线 0下线
    public int MINPERSON;
    public String SALECOUNT;
    public String TRIPSTARTDATE;
    public String SUPPLIERID;
    public double PRIMARYTO;
    public int TRIPSTARTDATENUM;
    public String FIELD;
    public String TYPETO;
}
