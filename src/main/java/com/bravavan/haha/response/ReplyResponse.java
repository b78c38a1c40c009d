/*
 * Plain data holder for one reply with public fields and no logic; CONTENT2 nests further
 * ReplyListResponse entries beneath this reply.
 */
package com.bravavan.haha.response;

import java.util.List;

public class ReplyResponse {

	public String FABULOUS_ID;
	public String POST_ID;
	public String TYPE;
	public String ID;
	public String CONTENT;
	public String HEADIMG;
	public String FLOOR;
	public String CREATETIME;
	public String NICKNAME;
	public int FABULOUS;

	public List<ReplyListResponse> CONTENT2;
	public String THREADID;
	public String TOUIDS;

}
