/*
 * Shared base for the audio_rewind and video_rewind types; its setter makes Jackson read
 * event_data into an EventRewindDataJson.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventWithRewindDataJson extends EventJson{
    private EventRewindDataJson event_data;

    public void setEvent_data(EventRewindDataJson event_data) {
        this.event_data = event_data;
    }

    public EventRewindDataJson getEvent_data() {
        return event_data;
    }
}
