package com.bravavan.haha.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the app (a new one when the application itself is new).
 */
public class RequestQueueFactory {
    private static RequestQueueFactory instance;
    private Context appContext;
    private RequestQueue requestQueue;

    private RequestQueueFactory(Context appContext) {
        this.appContext = appContext;
        requestQueue = Volley.newRequestQueue(appContext);
    }

    public static synchronized RequestQueueFactory getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            if (instance != null) {
                instance.requestQueue.stop();
            }
            instance = new RequestQueueFactory(appContext);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
