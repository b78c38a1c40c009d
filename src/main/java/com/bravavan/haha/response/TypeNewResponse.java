/*
 * Plain data holder of four string fields for one type entry.
 */
package com.bravavan.haha.response;

public class TypeNewResponse {

	public String SMALL_ID;
	public String IMGS;
	public String SOEK;
	public String NAME;
}
