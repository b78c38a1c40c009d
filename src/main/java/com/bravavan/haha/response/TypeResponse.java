/*
 * Holds one type's HEADIMG, CID and NAME strings; no logic.
 */
package com.bravavan.haha.response;

public class TypeResponse {

	public String HEADIMG;
	public String CID;
	public String NAME;
}
