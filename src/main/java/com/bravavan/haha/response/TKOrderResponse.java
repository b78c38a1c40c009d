/*
 * Plain data holder for one order, mostly strings; AMOUNT is a double and TYPETO, PERSONNUMBER and
 * NUMBER are ints.
 */
package com.bravavan.haha.response;

public class TKOrderResponse {

	public String ORDERNUM;
	public String TITLE;
	public int TYPETO;
	public String REFUNDSTATUS;
	public String CONTACTNAME;
	public String ID;
	public String IMGS;
	public String CREATETIME;
	public double AMOUNT;
	public String PHONE;
	public int PERSONNUMBER;
	public String ORDERCODE;
	public String SOURCE;
	public String PRODUCTID;
	public int NUMBER;

}
