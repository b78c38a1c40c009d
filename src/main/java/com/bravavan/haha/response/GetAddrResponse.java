/*
 * Serializable address holder in which province, city and area each come as a code and name pair,
 * plus contact, phone and note strings.
 */
package com.bravavan.haha.response;

import java.io.Serializable;

public class GetAddrResponse implements Serializable{

    /**
     * Fixed serialVersionUID; changing it makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    public String ADDRESS;
    public String AREACODE;
    public String AREANAME;
    public String CITYCODE;
    public String CITYNAME;
    public String CONTACTNAME;
    public String NOTE;
    public String PHONE;
    public String PROVINCECODE;
    public String PROVINCENAME;
    public String USER_ADDRESS_INFO_ID;

}
