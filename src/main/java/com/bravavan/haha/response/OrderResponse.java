/*
 * Order list entry holding a subset of OrderDetailsResponse's fields with the same types, plus
 * NUMBER and GROUPNUM. ORDERSTATUS uses the same codes as there.
 */
package com.bravavan.haha.response;

public class OrderResponse {

    public String TRIPSTARTDATE;
    public double AMOUNT;
    public String TITLE;
    public String GROUPID;
    public String IMGS;
    public String CREATETIME;
    public String ORDERCODE;
    public int ORDERSTATUS;//1已取消 2待支付 3已支付 4已预订 5交易成功
    public String CONTACTNAME;
    public String PHONE;
    public String NOTE;
    public String PRODUCTID;
    public String ID;
    public int PERSONNUMBER;
    public int KIDSNUMBER;
    public int TYPETO;
    public String SOURCE;
    public String ORDERNUM;

    /**
     * NUMBER is a String here, unlike the int NUMBER in NumsResponse.
     */
    public String NUMBER;
    public String GROUPNUM;

}
