/*
 * Holds a message, invite code and share URL string.
 */
package com.bravavan.haha.response;

public class InvateResponse {

    public String MSG;
    public String INVITECODE;
    public String SHAREURL;
}
