/*
 * Login reply strings: UID, nickname, TOKEN and head image.
 */
package com.bravavan.haha.response;

public class LoginResponse {

    public String UID;
    public String NICKNAME;
    public String TOKEN;
    public String HEADIMG;
}
