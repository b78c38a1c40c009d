/*
 * Serializable item holder with a string POINT and int STATUS, NUMBER and CONVERTTO.
 */
package com.bravavan.haha.response;

import java.io.Serializable;

public class GoodsResponse implements Serializable{

    public String NAME;
    public String CONTENT;
    public String IMG;
    public int STATUS;
    public String REDEEM_ID;
    public int NUMBER;
    public String POINT;
    public int CONVERTTO;

}
