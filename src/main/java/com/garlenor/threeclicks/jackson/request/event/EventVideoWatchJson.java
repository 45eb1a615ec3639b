/*
 * Event type "video_watch", whose event_data is read as a use_time payload.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventVideoWatchJson extends EventWithDataUseTimeJson {
}
