/*
 * Event type "video_rewind", whose event_data is read as an EventRewindDataJson.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventVideoRewindJson extends EventWithRewindDataJson {
}
