/*
 * Volley request that maps the reply body into a SyncJsonResponse. It decodes the bytes with the
 * charset named in the headers, maps them with a new ObjectMapper, and returns the object with
 * cache metadata, or a ParseError when decoding or mapping throws an IOException.
 */
package com.garlenor.threeclicks.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garlenor.threeclicks.jackson.response.SyncJsonResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class SyncRequest extends BaseRequest<SyncJsonResponse> {

    public SyncRequest(int method, String url, Response.Listener<SyncJsonResponse> successListener, Response.ErrorListener errorListener, Context context) {
        super(method, url, successListener, errorListener, context);

    }

    @Override
    protected Response<SyncJsonResponse> parseNetworkResponse(NetworkResponse response) {

        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // With the default ObjectMapper setup, a reply that does not fit SyncJsonResponse, or
            // an empty one, throws here and goes to the catch.
            SyncJsonResponse syncJsonResponse = new ObjectMapper().readValue(jsonString, SyncJsonResponse.class);

            return Response.success(syncJsonResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            e.printStackTrace();
            // The error listener gets the parse error.
            return Response.error(new ParseError(e));
        }
    }

}
