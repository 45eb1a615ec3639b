/*
 * Error content made of a nested ErrorMessageJson message and a data string. Both are stored as
 * given and are null until set.
 */
package com.garlenor.threeclicks.jackson.response.error;

import com.garlenor.threeclicks.jackson.response.BaseJson;

public class ErrorContentJson extends BaseJson {
    private ErrorMessageJson message;
    private String data;

    public ErrorMessageJson getMessage() {
        return message;
    }

    public void setMessage(ErrorMessageJson message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
