/*
 * Response data that holds one source string, with a getter and setter.
 */
package com.garlenor.threeclicks.jackson.response;

public class PageJson extends BaseJson {
    private String source;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
