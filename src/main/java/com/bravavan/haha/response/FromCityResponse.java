/*
 * Single-field holder carrying the FROMCITY string.
 */
package com.bravavan.haha.response;

public class FromCityResponse {

    public String FROMCITY;
}
