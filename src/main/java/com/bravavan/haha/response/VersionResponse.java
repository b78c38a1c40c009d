/*
 * Holds the CONTENT, APPTYPE, DOWNLOADURL and num strings for a version record.
 */
package com.bravavan.haha.response;

public class VersionResponse {

	public String CONTENT;
	public String APPTYPE;
	public String DOWNLOADURL;
	public String num;
}
