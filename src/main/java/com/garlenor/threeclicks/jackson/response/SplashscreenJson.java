/*
 * Splashscreen payload: the image URI, open and time intervals with the interval type, and the
 * active-from and active-to bounds that SplashscreenContentJson copies onto the note.
 */
package com.garlenor.threeclicks.jackson.response;

public class SplashscreenJson extends BaseJson {
    private String image;
    /**
     * Primitive fields read as 0 when the payload leaves them out, so a missing interval and a
     * zero interval look the same.
     */
    private int open_interval;
    private int time_interval;
    private String time_interval_type;
    /**
     * Compared with nothing in this class; it is only copied onto the note, so its unit is set by
     * whoever reads it.
     */
    private long active_from;
    private long active_to;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getOpen_interval() {
        return open_interval;
    }

    public void setOpen_interval(int open_interval) {
        this.open_interval = open_interval;
    }

    public int getTime_interval() {
        return time_interval;
    }

    public void setTime_interval(int time_interval) {
        this.time_interval = time_interval;
    }

    public String getTime_interval_type() {
        return time_interval_type;
    }

    public void setTime_interval_type(String time_interval_type) {
        this.time_interval_type = time_interval_type;
    }

    public long getActive_from() {
        return active_from;
    }

    public void setActive_from(long active_from) {
        this.active_from = active_from;
    }

    public long getActive_to() {
        return active_to;
    }

    public void setActive_to(long active_to) {
        this.active_to = active_to;
    }
}
