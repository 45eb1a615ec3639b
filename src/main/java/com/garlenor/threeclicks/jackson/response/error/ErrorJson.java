/*
 * Response body that carries one nested error object in its error field, read and written through
 * a plain getter and setter.
 */
package com.garlenor.threeclicks.jackson.response.error;

import com.garlenor.threeclicks.jackson.response.BaseJson;

public class ErrorJson extends BaseJson {
    private ErrorContentJson error;

    public ErrorContentJson getError() {
        return error;
    }

    public void setError(ErrorContentJson error) {
        this.error = error;
    }
}
