/*
 * Serializable string-only entry, used as the element type of OrderDetailsResponse.MENBERS.
 */
package com.bravavan.haha.response;

import java.io.Serializable;

public class Member implements Serializable{

    public String HEADIMG;
    public String NICKNAME;
    public String CREATETIME;
    public String ISHEADER;
    public String ROLE;
    public String STATUS;
}
