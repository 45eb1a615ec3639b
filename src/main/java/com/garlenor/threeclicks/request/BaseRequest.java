/*
 * Base for the app's Volley requests. It keeps the success listener and a Context, hands each
 * parsed result to the listener, and adds a User-Agent header built from an app name resource and
 * the installed version name. Subclasses still supply parseNetworkResponse.
 */
package com.garlenor.threeclicks.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.garlenor.threeclicks.R;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest<T> extends Request<T> {

    private final Response.Listener<T> mSuccessListener;

    private Context mContext;

    public BaseRequest(int method, String url, Response.Listener<T> successListener, Response.ErrorListener errorListener, Context context) {
        super(method, url, errorListener);
        mSuccessListener = successListener;
        mContext = context;
    }

    @Override
    protected void deliverResponse(T t) {
        mSuccessListener.onResponse(t);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on each call; it holds at most the User-Agent entry and stays empty
        // if the package lookup fails.
        Map<String, String> headers = new HashMap<>();
        PackageManager packageManager = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            String versionName = packageInfo.versionName;

            String agent = System.getProperty("http.agent", "");
            String userAgent = (mContext.getResources().getString(R.string.three_clicks) + "/" + versionName).toLowerCase();
            // Keeps the system agent from its first space on. For example, name resource App,
            // version 1.2 and agent Dalvik/2.1.0 (Linux; U) give app/1.2 (Linux; U). Only the name
            // and version part is lowercased, and an agent with no space adds nothing.
            int space = agent.indexOf(" ");
            if (space != -1) {
                userAgent += agent.substring(space);
            }
            headers.put("User-Agent", userAgent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return headers;
    }

}
