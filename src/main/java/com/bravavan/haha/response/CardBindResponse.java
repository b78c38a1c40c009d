/*
 * Card record holder with string BALANCE and MONEY but a double DENOMINATION, and an int STATUS.
 * Public field names must equal the JSON keys under default Gson naming.
 */
package com.bravavan.haha.response;

public class CardBindResponse {

    public String URSER_CARD_ID;
    public String UID;
    public String BALANCE;
    public String CREATETIME;
    public String CODE;
    public double DENOMINATION;
    public String DURATION;
    public String MONEY;
    public int STATUS;
    public String ORDERCODE;
    public String PHONE;
    public String PASSWORD;
}
