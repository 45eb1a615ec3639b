/*
 * Volley request that decodes the reply body with its declared charset and maps it with a new
 * ObjectMapper to GetAppDataJsonResponse. On success the object goes out with cache metadata
 * parsed from the headers; any IOException in decoding or mapping yields a ParseError.
 */
package com.garlenor.threeclicks.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garlenor.threeclicks.jackson.response.GetAppDataJsonResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class GetAppDataRequest extends BaseRequest<GetAppDataJsonResponse> {

    public GetAppDataRequest(int method, String url, Response.Listener<GetAppDataJsonResponse> successListener, Response.ErrorListener errorListener, Context context) {
        super(method, url, successListener, errorListener, context);
    }

    @Override
    protected Response<GetAppDataJsonResponse> parseNetworkResponse(NetworkResponse response) {

        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // A ParseError built from an exception has no networkResponse, so if
            // NetworkErrorsHandler is the error listener it takes its no-response branch and shows
            // the generic toast.
            GetAppDataJsonResponse getAppDataJsonResponse = new ObjectMapper().readValue(jsonString, GetAppDataJsonResponse.class);

            return Response.success(getAppDataJsonResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            e.printStackTrace();
            // The error listener gets the parse error.
            return Response.error(new ParseError(e));
        }
    }

}
