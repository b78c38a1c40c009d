/*
 * Reply entry with author and target ids, floor, text and time, and the mixed-case key NICKNAMEto.
 */
package com.bravavan.haha.response;

public class ReplyListResponse{

    public String UID;
    public String POST_ID;
    public String NICKNAME;
    public String CONTENT;
    public String CREATETIME;
    public String FLOOR;
    public String TOUID;
    public String NICKNAMEto;
    public String HEADIMG;
}
