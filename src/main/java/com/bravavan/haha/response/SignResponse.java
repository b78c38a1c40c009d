/*
 * Carries a single integer STATUS for a sign result; no logic.
 */
package com.bravavan.haha.response;

public class SignResponse {

	public int STATUS;
}
