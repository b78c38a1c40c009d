/*
 * Plain data holder of four string fields for one team entry.
 */
package com.bravavan.haha.response;

public class TeamResponse {

	public String TITLE;
	public String IMGS;
	public String PERSONNUMBER;
	public String STARTTIME;
}
