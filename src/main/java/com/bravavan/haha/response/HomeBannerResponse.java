/*
 * Banner item with image, URL, jump type and object id strings.
 */
package com.bravavan.haha.response;

public class HomeBannerResponse {

    public String ID;
    public String JUMPTYPE;
    public String OBJID;
    public String IMG;
    public String TYPE;
    public String URL;
}
