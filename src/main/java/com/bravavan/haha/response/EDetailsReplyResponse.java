/*
 * One reply: its text, author name and creation time.
 */
package com.bravavan.haha.response;

public class EDetailsReplyResponse {

    public String CONTENT;
    public String NAME;
    public String CREATETIME;
}
