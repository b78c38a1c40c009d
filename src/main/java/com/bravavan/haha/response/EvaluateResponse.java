/*
 * Review holder with float grades and a single IMGS string. It nests a reply list of
 * EDetailsReplyResponse and a packageList of DinnerResponse, both filled from JSON keys of those
 * exact lowercase names.
 */
package com.bravavan.haha.response;

import java.util.List;

public class EvaluateResponse {
    public String NAME;
    public String NICKNAME;
    public String CREATETIME;
    public String HEADIMG;
    public String CONTENT;
    public float GRADE;
    public String IMGS;
    public String REPLYCONTENT;
    public float GRADE1;
    public String CONTENT1;
    public List<EDetailsReplyResponse> reply;
    public List<DinnerResponse> packageList;
    public String ID;
}
