package com.bravavan.haha.response;

public class FloorResponse {

    /**
     * CATEGORYID : 1
     * COMMENTNUM : 3
     * CONTENT : 我听说这家可以撒我卡死你算了你
     * CONTENT2 :
     * CREATETIME : 2017-09-18 19:05:45
     * FLOOR : 1
     * HEADIMG : http://api.travel.example/upload/20170912/13125550159914B.jpg
     * IMGS : http://api.travel.example/upload/20170923/15248H886U.jpg,http://api.travel.example/upload/20170923/15248R72JL.jpg
     * NICKNAME : 店小二
     * POST_FABULOUS_ID :
     * PUID :
     * RELATETRIPID : 1
     * THREADID : 85A16340C71D497EB0EBA22CE4E4B5CD
     * TITLE : 测试--6
     * VIDEOS : a,b,c
     * VIEWNUM : 4343545
     * ID : 321654
     */

    public String CATEGORYID;
    public int COMMENTNUM;
    public String CONTENT2;
    public String CREATETIME;
    public String FLOOR;
    public String HEADIMG;
    public String IMGS;
    public String NICKNAME;
    public String POST_FABULOUS_ID;
    public String PUID;
    public String RELATETRIPID;
    public String THREADID;
    public String TITLE;
    public String VIDEOS;
    public int VIEWNUM;
    public String ID;
    public String TYPE;
    public String TYPETO;
    public String CONTENT;
}
