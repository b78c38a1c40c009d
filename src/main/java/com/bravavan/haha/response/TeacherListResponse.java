/*
 * Plain string-field holder for a teacher list entry: every TeacherResponse field plus UID,
 * COMMENTSTAR, ORDERNUM, TEAMNUMBER and TEACHERSCORE.
 */
package com.bravavan.haha.response;

public class TeacherListResponse {

	public String UID;
	public String NOTE;
	public String IMG;
	public String REALNAME;
	public String GRADE;
	public String VIDEOURL;

	public String COMMENTSTAR;
	public String HEADIMG;
	public String ORDERNUM;
	public String TEAMNUMBER;
	public String TEACHERSCORE;
	public String INTRODUCE;
}
