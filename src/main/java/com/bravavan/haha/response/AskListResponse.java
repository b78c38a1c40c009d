/*
 * Quiz entry with an int join flag and right, wrong and total counts.
 */
package com.bravavan.haha.response;

public class AskListResponse {

    public String TITLE;

    public String CREATETIME;

    public String ID;
    public int ISJOIN;

    public int RIGHTCOUNT;

    public int WRONGCOUNT;

    public int TOTALCOUNT;
}
