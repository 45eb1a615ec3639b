package com.garlenor.threeclicks.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue; callers on the UI thread and on service worker
 * threads share it.
 */
public class RequestManager {
    private static RequestManager mInstance;

    private RequestQueue mRequestQueue;

    private RequestManager(Context context) {
        // The application context, so that no Activity passed in is kept alive by the queue.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so two threads making the first call cannot build two queues. Only the context
     * of the first call is ever used.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RequestManager(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
