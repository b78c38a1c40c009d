/*
 * Code and name string pair.
 */
package com.bravavan.haha.response;

public class GetCityResponse {

    public String CODE;
    public String NAME;
}
