/*
 * Pairs a row string with a list of SaleResponse entries; no logic.
 */
package com.bravavan.haha.response;

import java.util.List;

public class SaleBaseResponse {
	public String row;
	public List<SaleResponse> data;

}
