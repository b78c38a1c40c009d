/*
 * Plain data holder of five string fields for one score detail entry.
 */
package com.bravavan.haha.response;

public class ScoreDetailsResponse {

	public String CONTENT;
	public String ACTION;
	public String TITLE;
	public String POINT;
	public String CREATETIME;
}
