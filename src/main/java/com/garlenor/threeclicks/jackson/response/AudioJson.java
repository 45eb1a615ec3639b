/*
 * Response data that pairs an audio string with a description text. Both are null until set
 * through their setters.
 */
package com.garlenor.threeclicks.jackson.response;

public class AudioJson extends BaseJson {
    private String audio;
    private String description;

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
