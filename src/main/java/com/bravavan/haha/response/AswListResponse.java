/*
 * One answer option, tied to its question through the QUESTIONID string.
 */
package com.bravavan.haha.response;

public class AswListResponse {
    public String ID;
    public String TITLE;
    public String QUESTIONID;
    /**
     * 是否正确答案,0否1是
     */
    public int ISRIGHT;

    /**
     * 第几个答案
     */
    public int index;

}
