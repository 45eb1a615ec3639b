/*
 * Response data that holds a single text string with a getter and setter.
 */
package com.garlenor.threeclicks.jackson.response;

public class TextJson extends BaseJson {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
