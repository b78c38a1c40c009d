/*
 * Serializable full order record. Beyond its scalar fields it nests QMResponse, Member and Person
 * lists and a PayInfo. Every one of those nested types is also Serializable, which Java
 * serialization of this object requires.
 */
package com.bravavan.haha.response;

import java.io.Serializable;
import java.util.List;

public class OrderDetailsResponse implements Serializable {

    public String ORDERCODE;
    public String TRIPSTARTDATE;
    public String TITLE;
    /**
     * AMOUNTto and the lowercase pay and combination fields are filled only from JSON keys spelled
     * exactly that way.
     */
    public double AMOUNTto;
    public List<QMResponse> ORDERPAR;
    public List<QMResponse> ORDERPARCANTK;
    public String CREATETIME;
    public double AMOUNT;
    public String IMGS;
    public int ORDERSTATUS;//1已取消 2待支付 3已支付 4已预订 5交易成功
    public String CONTENT;
    public String NOTE;
    public String PRODUCTID;
    public String USERCOUPONID;
    public String SOURCE;
    public String ID;
    public int PERSONNUMBER;
    public int KIDSNUMBER;
    public String STATUS;
    public String ISGROUP;
    public int TYPETO;
    public String PHONE;
    public String CONTACTNAME;
    public String ORDERNUM;
    /**
     * MENBERS is spelled as it stands; under default Gson naming, renaming the field changes which
     * key fills it.
     */
    public List<Member> MENBERS;
    public PayInfo pay;
    public List<Person> PERSONS;
    public List<Person> KIDS;
    public List<Person> TRIPPERSONS;
    public List<Person> combination;
    public String GROUPID;
    public String PAYTYPE;
    public String COUPONID;
    public String ALIPAYORDER;
    /**
     * CURRENCY is a String here but a double in PayInfo.
     */
    public String CURRENCY;
    public String ORDERID;
    public double EXMONEY;

}
