/*
 * Holds the REFUNDBZ, REFUNDSTATUS and REFUNDFEE strings for a refund; no logic.
 */
package com.bravavan.haha.response;

public class TkResponse {

	public String REFUNDBZ;
	public String REFUNDSTATUS;
	public String REFUNDFEE;
}
