/*
 * Response data with an image string and a link string. Both are null until set, and neither is
 * validated here.
 */
package com.garlenor.threeclicks.jackson.response;

public class ImageJson extends BaseJson {
    private String image;
    private String link;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
