// Stand-in for the Aliyun OSS SDK's log, which no registry serves: writes to the Android log.
package com.alibaba.sdk.android.oss.common;

import android.util.Log;

public class OSSLog {

    public static void logDebug(String msg) {
        Log.d("OSS", msg);
    }

    public static void logError(String msg) {
        Log.e("OSS", msg);
    }
}
