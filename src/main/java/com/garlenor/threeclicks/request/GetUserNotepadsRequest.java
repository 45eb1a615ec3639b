/*
 * Volley request that maps the reply body into a GetUserNotepadsJsonResponse. It decodes the bytes
 * with the charset from the headers, maps the text with a new ObjectMapper, and returns the result
 * with cache metadata parsed from the headers. A decoding or mapping IOException is returned as a
 * ParseError.
 */
package com.garlenor.threeclicks.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garlenor.threeclicks.jackson.response.GetUserNotepadsJsonResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class GetUserNotepadsRequest extends BaseRequest<GetUserNotepadsJsonResponse> {

    private static final String TAG = GetUserNotepadsRequest.class.getName();

    public GetUserNotepadsRequest(int method, String url, Response.Listener<GetUserNotepadsJsonResponse> successListener, Response.ErrorListener errorListener, Context context) {
        super(method, url, successListener, errorListener, context);

    }

    @Override
    protected Response<GetUserNotepadsJsonResponse> parseNetworkResponse(NetworkResponse response) {

        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // An empty reply decodes to an empty string, on which readValue throws, so it also
            // ends as a ParseError.
            GetUserNotepadsJsonResponse getUserNotepadsJsonResponse = new ObjectMapper().readValue(jsonString, GetUserNotepadsJsonResponse.class);

            return Response.success(getUserNotepadsJsonResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            e.printStackTrace();
            // The error listener gets the parse error.
            return Response.error(new ParseError(e));
        }
    }

}
