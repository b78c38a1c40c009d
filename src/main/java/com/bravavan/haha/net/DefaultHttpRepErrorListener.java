/*
 * Fallback failure handler that ignores all of its arguments and shows one long toast saying the
 * network is unstable and the operation failed. AsynHttpRequest uses it when no fail listener is
 * passed.
 */
package com.bravavan.haha.net;

import android.content.Context;
import android.widget.Toast;

import java.util.Map;

public class DefaultHttpRepErrorListener implements JsonHttpRepFailListener {
    private Context mContext;

    public DefaultHttpRepErrorListener(Context context) {
        mContext = context;
    }

    @Override
    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                        Map<String, String> httpHeaders) {
        Toast.makeText(mContext, "网络不稳定，操作失败", Toast.LENGTH_LONG).show();


    }

}
