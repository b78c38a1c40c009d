package com.bravavan.haha.response;

public class AliyunTokenResponse {

    public String ENDPOINT;         //opss地址
    public String ACCESSKEYID;      //oss keyID
    public String ACCESSKEYSECRET;  //oss key
    public String SECURITYTOKEN;    //sts token
    public String BUCKET;           //bucket
    public long EXPIRE;             //有效时间，单位s
}
