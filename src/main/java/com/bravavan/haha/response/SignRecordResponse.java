/*
 * Plain data holder of four string fields for one sign record.
 */
package com.bravavan.haha.response;

public class SignRecordResponse {

	public String TITLE;
	public String CREATETIME;
	public String CONTENT;
	public String INTGEAL;
}
