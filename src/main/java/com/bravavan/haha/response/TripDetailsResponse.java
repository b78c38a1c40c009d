/*
 * Plain data holder of seven string fields describing one trip detail entry.
 */
package com.bravavan.haha.response;

public class TripDetailsResponse {

	public String IMG;
	public String EAT;
	public String ADDRESS;
	public String GOADDRESS;
	public String TRAFFIC;
	public String CONTENT;
	public String DATION;
}
