/*
 * Volley request that sends the JSON body set through setJsonBody and, for a reply Volley treats
 * as successful, returns a new empty PutFCMTokenJsonResponse. The reply body is never parsed; only
 * cache metadata is read from the headers.
 */
package com.garlenor.threeclicks.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garlenor.threeclicks.jackson.response.PutFCMTokenJsonResponse;

public class PutFCMTokenRequest extends BaseRequestWithJsonBody<PutFCMTokenJsonResponse> {

    public PutFCMTokenRequest(int method, String url, Response.Listener<PutFCMTokenJsonResponse> successListener, Response.ErrorListener errorListener, Context context) {
        super(method, url, successListener, errorListener, context);
    }

    @Override
    protected Response<PutFCMTokenJsonResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(new PutFCMTokenJsonResponse(), HttpHeaderParser.parseCacheHeaders(response));
    }

}
