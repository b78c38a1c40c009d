/*
 * Child fields as lowercase strings, unlike ChildResponse's uppercase keys.
 */
package com.bravavan.haha.response;

public class ChildForAdd {
    public String id;
    public String birthday;
    public String name;
    public String sex;
}
