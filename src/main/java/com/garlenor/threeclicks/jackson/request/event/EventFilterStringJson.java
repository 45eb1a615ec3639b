/*
 * Payload with one filter_string text, shared by both search click events, and null when absent.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventFilterStringJson {
    private String filter_string;

    public String getFilter_string() {
        return filter_string;
    }

    public void setFilter_string(String filterString) {
        this.filter_string = filterString;
    }
}
