/*
 * Reply callback: success carries the parsed DATA as T, failure the CODE and remark.
 */
package com.bravavan.haha.net;

public interface JsonHttpRepSuccessListener<T> {
    public void onRequestSuccess(T t, String remark);

    public void onRequestFail(String status,String remark);

}
