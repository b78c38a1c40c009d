/*
 * Card offer holder with a name, a duration string and double amounts.
 */
package com.bravavan.haha.response;

public class CardSelectResponse {

    public String ANNUAL_CARD_ID;
    public String NAME;
    public double DENOMINATION;
    public String DURATION;
    public double MONEY;
    public int TYPE;//1A卡，2B卡

}
