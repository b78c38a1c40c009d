/*
 * Four strings: head image, address, name and content.
 */
package com.bravavan.haha.response;

public class GsDetailsResponse {

    public String HEADIMG;
    public String ADDRESS;
    public String NAME;
    public String CONTENT;

}
