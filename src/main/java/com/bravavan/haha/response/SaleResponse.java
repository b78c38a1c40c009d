/*
 * Plain data holder of six string fields for one sale entry.
 */
package com.bravavan.haha.response;

public class SaleResponse {

	public String NICKNAME;
	public String CREATETIME;
	public String PERSONNUMBER;
	public String HEADIMG;
	public String CONTACTNAME;
	public String KIDSNUMBER;
}
