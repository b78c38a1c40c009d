/*
 * Holds one tag's NAME, LABEL_ID and an integer NUMBER; no logic.
 */
package com.bravavan.haha.response;

public class TagsResponse {

	public String NAME;
	public String LABEL_ID;
	public int NUMBER;
}
