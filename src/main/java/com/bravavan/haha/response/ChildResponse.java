/*
 * Child record holder whose SEX is an int rather than a string.
 */
package com.bravavan.haha.response;

public class ChildResponse {
    public String ID;
    public String NAME;
    public int SEX;
    public String BIRTHDAY;
}
