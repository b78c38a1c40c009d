/*
 * One quiz question with its answer options and the user's chosen answers.
 */
package com.bravavan.haha.response;

import java.util.List;

public class QuestionListResponse {

    public String TITLE;

    /**
     * 1单选2多选
     */
    public int TYPE;
    public String ID;

    public List<AswListResponse> ANSWER;

    /**
     * 用户选择的答案,多选用逗号分隔
     */
    public List<String> UIDANSWER;

    /**
     * Created in the constructor, so it is never null for code that appends to it; being a
     * StringBuffer, its appends are synchronized.
     */
    public StringBuffer rightAnswer;

    public QuestionListResponse() {
        rightAnswer = new StringBuffer();
    }
}
