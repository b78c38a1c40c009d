/*
 * Serializable person attached to an order, used in OrderDetailsResponse's PERSONS, KIDS,
 * TRIPPERSONS and combination lists; SEX is an int.
 */
package com.bravavan.haha.response;

import java.io.Serializable;

public class Person implements Serializable{
    public String NAME;
    public String IDCARD;
    public String POSSPORT;
    public String CREATETIME;
    public String BIRTHDAY;
    public String ORDERID;
    public int SEX;
    public String PERSONID;
    public String PRICEID;

}
