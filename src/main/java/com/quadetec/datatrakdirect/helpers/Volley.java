package com.quadetec.datatrakdirect.helpers;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * One Volley request queue for the whole app. Requests added here skip the cache, so every call
 * reaches the web service and sees what earlier saves wrote.
 */
public class Volley {

    private static Volley mInstance;
    private final Context mAppContext;
    private final RequestQueue mRequestQueue;

    private Volley(Context appContext) {
        // The application context keeps the queue from holding on to a screen.
        mAppContext = appContext;
        mRequestQueue = com.android.volley.toolbox.Volley.newRequestQueue(appContext);
    }

    /**
     * The queue lives as long as its application; a new application (as when a host restarts the
     * app in the same process) gets a new queue.
     */
    public static synchronized Volley getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (mInstance == null || mInstance.mAppContext != appContext) {
            if (mInstance != null) mInstance.mRequestQueue.stop();
            mInstance = new Volley(appContext);
        }
        return mInstance;
    }

    /**
     * Saves are not sent twice: a request gets one try, with time enough for the slower reports.
     */
    public <T> void addNoCacheRequestQueue(Request<T> request) {
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }
}
