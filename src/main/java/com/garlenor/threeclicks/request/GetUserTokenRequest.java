/*
 * Volley request that sends the JSON body set through setJsonBody and reads the reply into a
 * GetUserTokenJsonResponse. It decodes the body with the charset from the headers and maps it with
 * a new ObjectMapper. Success carries cache metadata from the headers, and any IOException becomes
 * a ParseError.
 */
package com.garlenor.threeclicks.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garlenor.threeclicks.jackson.response.GetUserTokenJsonResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class GetUserTokenRequest extends BaseRequestWithJsonBody<GetUserTokenJsonResponse> {

    public GetUserTokenRequest(int method, String url, Response.Listener<GetUserTokenJsonResponse> successListener, Response.ErrorListener errorListener, Context context) {
        super(method, url, successListener, errorListener, context);
    }

    @Override
    protected Response<GetUserTokenJsonResponse> parseNetworkResponse(NetworkResponse response) {

        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Default ObjectMapper; if the reply does not match the class, control goes to the
            // catch.
            GetUserTokenJsonResponse getUserTokenJsonResponse = new ObjectMapper().readValue(jsonString, GetUserTokenJsonResponse.class);

            // The error from the catch has no networkResponse, so NetworkErrorsHandler, if used as
            // the listener, treats it as a no-response failure.
            return Response.success(getUserTokenJsonResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            e.printStackTrace();
            // The error listener gets the parse error.
            return Response.error(new ParseError(e));
        }
    }

}
