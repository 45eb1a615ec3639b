/*
 * Volley request that turns the reply body into a GetNotebookContentJsonResponse. It decodes the
 * bytes with the charset from the headers, maps the text with a new ObjectMapper, and returns the
 * object with cache metadata, or a ParseError if decoding or mapping fails. BaseRequest later
 * hands a successful result to the success listener.
 */
package com.garlenor.threeclicks.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garlenor.threeclicks.jackson.response.GetNotebookContentJsonResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class GetNotebookContentRequest extends BaseRequest<GetNotebookContentJsonResponse> {

    public GetNotebookContentRequest(int method, String url, Response.Listener<GetNotebookContentJsonResponse> successListener, Response.ErrorListener errorListener, Context context) {
        super(method, url, successListener, errorListener, context);
    }

    @Override
    protected Response<GetNotebookContentJsonResponse> parseNetworkResponse(NetworkResponse response) {

        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Any IOException here, in decoding or in JSON mapping, skips Response.success and
            // goes to the catch.
            GetNotebookContentJsonResponse getNotebookContentJsonResponse = new ObjectMapper().readValue(jsonString, GetNotebookContentJsonResponse.class);

            // parseCacheHeaders derives the cache entry from headers such as Cache-Control, ETag
            // and Expires; Volley may store it alongside the parsed object if the request is
            // cached.
            return Response.success(getNotebookContentJsonResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            e.printStackTrace();
            // The error listener gets the parse error.
            return Response.error(new ParseError(e));
        }
    }

}
