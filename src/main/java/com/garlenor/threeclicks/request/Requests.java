/*
 * Lists the server endpoints as pairs of a path and a Volley method. Paths with %d or %s
 * placeholders are templates to fill; for example, String.format of GET_NOTEBOOK_CONTENT's path
 * with 7 gives /notebook/7/notes.
 */
package com.garlenor.threeclicks.request;

import com.android.volley.Request;

public enum Requests {

    GET_REGISTRATION_TYPE("/get-registration-type ", Request.Method.POST),
    GET_USER_TOKEN("/gettoken", Request.Method.POST),
    GET_USER_NOTEBOOKS("/notebooks", Request.Method.GET),
    GET_NOTEBOOK_CONTENT("/notebook/%d/notes", Request.Method.GET),
    POST_SURVEY_ANSWER("/survey/answer", Request.Method.POST),
    POST_EVENTS("/stat/events", Request.Method.POST),
    CHECK_VERSION("/check-version", Request.Method.GET),
    SYNC("/sync/%d", Request.Method.GET),
    /**
     * It has two string placeholders, filled in argument order.
     */
    GET_APP_DATA("/app-data/%s/%s", Request.Method.GET),
    PUT_FCM_TOKEN("/fcm-token", Request.Method.PUT);

    private String mUrl;
    private int mMethod;

    Requests(String url, int method) {
        mUrl = url;
        mMethod = method;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getMethod() {
        return mMethod;
    }

}
