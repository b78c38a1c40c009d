/*
 * Holds two string ids, POST_FABULOUS_ID and FABULOUS_ID; no logic.
 */
package com.bravavan.haha.response;

public class ZanResponse {

	public String POST_FABULOUS_ID;

	public String FABULOUS_ID;
}
