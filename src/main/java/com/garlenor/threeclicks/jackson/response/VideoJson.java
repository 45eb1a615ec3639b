/*
 * Response data that pairs a video string with a thumbnail string. Both are null until set.
 */
package com.garlenor.threeclicks.jackson.response;

public class VideoJson extends BaseJson {
    private String video;
    private String thumbnail;

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
