/*
 * Empty class with no fields or methods; it carries no data.
 */
package com.bravavan.haha.response;

public class BaseResponse {

}
