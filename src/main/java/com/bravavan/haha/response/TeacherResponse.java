/*
 * Plain data holder of seven string fields describing one teacher; no logic.
 */
package com.bravavan.haha.response;

public class TeacherResponse {

	public String NOTE;
	public String IMG;
	public String REALNAME;
	public String GRADE;
	public String VIDEOURL;

	public String HEADIMG;
	public String INTRODUCE;
}
