/*
 * Failure callback; isNoNet true means no HTTP response arrived at all.
 */
package com.bravavan.haha.net;

import java.util.Map;

public interface JsonHttpRepFailListener {
    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                        Map<String, String> httpHeaders);
}
