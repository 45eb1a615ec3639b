/*
 * Volley request that sends the JSON body set through setJsonBody and parses the reply into a
 * GetRegistrationTypeResponse. The body is decoded with its header charset and mapped with a new
 * ObjectMapper, then returned with cache metadata from the headers. Any IOException becomes a
 * ParseError.
 */
package com.garlenor.threeclicks.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garlenor.threeclicks.jackson.response.GetRegistrationTypeResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class GetRegistrationTypeRequest extends BaseRequestWithJsonBody<GetRegistrationTypeResponse> {

    public GetRegistrationTypeRequest(int method, String url, Response.Listener<GetRegistrationTypeResponse> successListener, Response.ErrorListener errorListener, Context context) {
        super(method, url, successListener, errorListener, context);
    }

    @Override
    protected Response<GetRegistrationTypeResponse> parseNetworkResponse(NetworkResponse response) {

        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Default ObjectMapper configuration, so fields in the reply that the class lacks
            // cause an exception and the error response.
            GetRegistrationTypeResponse getRegistrationTypeResponse = new ObjectMapper().readValue(jsonString, GetRegistrationTypeResponse.class);

            // This runs on Volley's network thread; the parsed object reaches the success listener
            // later through deliverResponse in BaseRequest.
            return Response.success(getRegistrationTypeResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            e.printStackTrace();
            // The error listener gets the parse error.
            return Response.error(new ParseError(e));
        }
    }

}
