/*
 * Holds id, URL, upload address and upload auth strings.
 */
package com.bravavan.haha.response;

public class CreateVideoActionResponse {
    public String VIDEOID;
    public String VIDEOURL;
    public String UPLOADADDRESS;
    public String UPLOADAUTH;
    public String ALIVIDEOID;
}
