// Stand-in for the Baidu push SDK, which no registry serves: does nothing.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void stopWork(Context context) {
    }
}
