/*
 * Carries a single IMGS string for a picture upload result; no logic.
 */
package com.bravavan.haha.response;

public class UploadPicResponse {

	public String IMGS;
}
