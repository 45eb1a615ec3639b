/*
 * Volley request that decodes the reply body with its declared charset and maps it with a new
 * ObjectMapper to CheckVersionJsonResponse. It returns that object with cache metadata read from
 * the headers, and BaseRequest then passes it to the success listener. Any IOException becomes a
 * ParseError instead.
 */
package com.garlenor.threeclicks.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garlenor.threeclicks.jackson.response.CheckVersionJsonResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class CheckVersionRequest extends BaseRequest<CheckVersionJsonResponse> {

    public CheckVersionRequest(int method, String url, Response.Listener<CheckVersionJsonResponse> successListener, Response.ErrorListener errorListener, Context context) {
        super(method, url, successListener, errorListener, context);
    }

    @Override
    protected Response<CheckVersionJsonResponse> parseNetworkResponse(NetworkResponse response) {

        try {
            // An empty body becomes an empty string, on which readValue throws, so an empty reply
            // ends as a ParseError.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            CheckVersionJsonResponse checkVersionJsonResponse = new ObjectMapper().readValue(jsonString, CheckVersionJsonResponse.class);

            return Response.success(checkVersionJsonResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            e.printStackTrace();
            // The error listener gets the parse error.
            return Response.error(new ParseError(e));
        }
    }

}
