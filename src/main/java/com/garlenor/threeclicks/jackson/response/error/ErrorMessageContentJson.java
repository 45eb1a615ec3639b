/*
 * Error message text split into a title and a description, each a plain string with a getter and
 * setter.
 */
package com.garlenor.threeclicks.jackson.response.error;

import com.garlenor.threeclicks.jackson.response.BaseJson;

public class ErrorMessageContentJson extends BaseJson {
    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
