/*
 * Holds a list of SignDateItem, each with a CREATETIME, a status and an isInLastMonth flag.
 */
package com.bravavan.haha.response;

import java.util.List;

public class SignDate {

	public List<SignDateItem> data;

	public static class SignDateItem {
		public String CREATETIME;
		public String status;
		public boolean isInLastMonth;
	}
}
