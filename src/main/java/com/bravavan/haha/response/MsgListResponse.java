/*
 * Serializable list entry with title, time, content and id.
 */
package com.bravavan.haha.response;

import java.io.Serializable;

public class MsgListResponse implements Serializable{

    public String TITLE;
    public String CREATETIME;
    public String CONTENT;
    public String ID;
}
