/*
 * Holds a trip's TITLE, TRIPSTARTDATE, PRODUCTID and integer ORDERSTATUS; no logic.
 */
package com.bravavan.haha.response;

public class TripResponse {

	public String TITLE;
	public String TRIPSTARTDATE;
	public String PRODUCTID;
	public int ORDERSTATUS;
}
