/*
 * Three int counters: NUMBER, ORDERSTATUS and ORDERSTATUS2.
 */
package com.bravavan.haha.response;

public class NumsResponse {

    public int NUMBER;
    public int ORDERSTATUS;
    public int ORDERSTATUS2;
}
