/*
 * Holds two int positions, from and to, for a rewind event. Both stay zero until they are set.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventRewindDataJson {
    private int from;
    private int to;

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }
}
