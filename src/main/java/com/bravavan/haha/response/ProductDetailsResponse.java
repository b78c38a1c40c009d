/*
 * Full product record with prices as doubles, int ISCOLLECT, TOTALSALE and STATUS, and a float
 * SCORE. Numeric-looking fields such as MINPERSON, MAXPERSON, STOCK, MINAGE and MAXAGE are strings
 * and need parsing before arithmetic. Public field names must equal the JSON keys under default
 * Gson naming.
 */
package com.bravavan.haha.response;

public class ProductDetailsResponse {

    public String PRODUCTABOUTMSG;
    /**
     * 产品ID
     */
    public String ID;
    /**
     * 产品标题
     */
    public String TITLE;
    /**
     * 价格
     */
    public double PRICE;
    public double GROUPPRICE;
    public String TEXT;
    public String TIP;
    public String TEAMNUMBER;
    /**
     * 出发地
     */
    public String FROMCITY;
    /**
     * 目的地
     */
    public String TOCITY;
    public String HOUSE;
    public String TRIPDETAIL;
    public String GUIDETEACHER;
    public String TEACHERNAME;
    public String TEACHERHEADIMG;
    /**
     * 是否收藏
     */
    public int ISCOLLECT;
    /**
     * 最小成团人数
     */
    public String MINPERSON;
    public int TOTALSALE;
    /**
     * 状态 1：上线 0：下线
     */
    public int STATUS;
    public String GROUPNUM;
    public String CATEGORYID;
    public String STOCK;
    /**
     * SCORE is a float while TEACHERSCORE is a String.
     */
    public float SCORE;
    public String ISGROUP;
    public String IMGS;
    public String CONTENT;
    public String SUPPLIERID;
    public double MONEY;
    public String CREATETIME;
    public String SHEADIMG;
    public String ISDEL;
    public String MINAGE;
    public String MAXAGE;
    public String TEACHERSCORE;
    public String TAGS;
    public double PRIMARYTO;
    public String TRIPCOST;
    public String TRIPHIGHLIGHT;
    public String DISCLAIMER;
    /**
     * SNAEM is spelled as it stands; renaming the field means it is no longer filled from that
     * key.
     */
    public String SNAEM;
    public String MAXPERSON;
    public String REALNAME;
}
