/*
 * Volley request that sends the JSON body set through setJsonBody and, for a reply Volley treats
 * as successful, returns a new empty PostSurveyAnswerJsonResponse. The reply body is ignored, so
 * this path cannot produce a ParseError.
 */
package com.garlenor.threeclicks.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garlenor.threeclicks.jackson.response.PostSurveyAnswerJsonResponse;

public class PostSurveyAnswerRequest extends BaseRequestWithJsonBody<PostSurveyAnswerJsonResponse> {

    public PostSurveyAnswerRequest(int method, String url, Response.Listener<PostSurveyAnswerJsonResponse> successListener, Response.ErrorListener errorListener, Context context) {
        super(method, url, successListener, errorListener, context);
    }

    @Override
    protected Response<PostSurveyAnswerJsonResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(new PostSurveyAnswerJsonResponse(), HttpHeaderParser.parseCacheHeaders(response));
    }

}
