/*
 * Post summary holder. COMMENTNUM and VIEWNUM are strings here, while FloorResponse holds them as
 * ints, so parse them before doing arithmetic.
 */
package com.bravavan.haha.response;

public class PostResponse {

    public String ID;
    public String THREADID;
    public String CONTENT;
    public String TITLE;
    public String CATEGORYID;
    public String CATEGORYNAME;
    public String COMMENTNUM;
    public String VIEWNUM;
    public int TYPE;
    public String NICKNAME;
    public String HEADIMG;
    public String NAME;
    public String IMGS;
    public String OBJID;
    public String FABULOUS;
}
