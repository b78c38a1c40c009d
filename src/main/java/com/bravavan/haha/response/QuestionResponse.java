/*
 * Wraps a QUESTIONS list of QuestionListResponse.
 */
package com.bravavan.haha.response;

import java.util.List;

public class QuestionResponse {

    public List<QuestionListResponse> QUESTIONS;
}
