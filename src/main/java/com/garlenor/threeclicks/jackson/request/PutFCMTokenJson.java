/*
 * Request body that holds a single token string with a getter and setter.
 */
package com.garlenor.threeclicks.jackson.request;

public class PutFCMTokenJson {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
