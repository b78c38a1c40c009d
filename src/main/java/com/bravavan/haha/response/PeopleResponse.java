/*
 * Serializable traveller entry that shares Person's NAME, IDCARD, POSSPORT, BIRTHDAY and SEX
 * fields but is keyed by TRAVEL_PERSON_ID.
 */
package com.bravavan.haha.response;

import java.io.Serializable;

public class PeopleResponse implements Serializable {

    public String NAME;
    public String IDCARD;
    public String POSSPORT;
    public String TRAVEL_PERSON_ID;
    public String BIRTHDAY;
    public int SEX;

}
