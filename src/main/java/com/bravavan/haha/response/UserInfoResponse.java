/*
 * Plain data holder for one user's profile; every field is a string except the integer ISFOLLOW,
 * and there is no logic.
 */
package com.bravavan.haha.response;

public class UserInfoResponse {

	public String REGDATE;
	public String TAGS;
	public String CITY;
	public String HEADIMG;
	public String POINT;
	public String SEX;
	public String BASE_USER_ID;
	public String BIRTHDAY;
	public String NICKNAME;
	public String PHONE;

	public String EMAIL;
	public String DESC;
	public String GRADE;
	public String PAINTTYPE;
	public String CURRENCY;
	public String CONSTELLATIONS;
	public String SUBJECTTYPE;
	public int ISFOLLOW;
	public String ROLE;

}
