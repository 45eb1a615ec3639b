/*
 * Volley request that sends the JSON body set through setJsonBody and, on a reply Volley treats as
 * successful, reports a new empty PostEventsJsonResponse. The reply body is never read; only cache
 * metadata comes from the headers.
 */
package com.garlenor.threeclicks.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garlenor.threeclicks.jackson.response.PostEventsJsonResponse;

public class PostEventsRequest extends BaseRequestWithJsonBody<PostEventsJsonResponse> {

    public PostEventsRequest(int method, String url, Response.Listener<PostEventsJsonResponse> successListener, Response.ErrorListener errorListener, Context context) {
        super(method, url, successListener, errorListener, context);
    }

    @Override
    protected Response<PostEventsJsonResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(new PostEventsJsonResponse(), HttpHeaderParser.parseCacheHeaders(response));
    }

}
