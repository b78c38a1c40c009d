/*
 * Registration reply holding only USERID.
 */
package com.bravavan.haha.response;

public class RegisterResponse {

    public String USERID;
}
