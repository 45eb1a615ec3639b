/*
 * Adds a JSON request body to BaseRequest. setJsonBody stores any object, and getBody serializes
 * it with a new ObjectMapper each time it is called, so the object's state at send time is what
 * goes out.
 */
package com.garlenor.threeclicks.request;

import android.content.Context;

import com.android.volley.Response;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public abstract class BaseRequestWithJsonBody<T> extends BaseRequest<T> {

    private Object mJsonBody;

    public BaseRequestWithJsonBody(int method, String url, Response.Listener<T> successListener, Response.ErrorListener errorListener, Context context) {
        super(method, url, successListener, errorListener, context);

    }

    public void setJsonBody(Object jsonBody) {
        mJsonBody = jsonBody;
    }

    @Override
    public byte[] getBody() {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsBytes(mJsonBody);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        // On a serialization failure the body is null rather than an exception being thrown.
        return null;
    }

    @Override
    public String getBodyContentType() {
        // The charset follows getParamsEncoding, which is UTF-8 unless overridden.
        return "application/json; charset=" + getParamsEncoding();
    }

}
