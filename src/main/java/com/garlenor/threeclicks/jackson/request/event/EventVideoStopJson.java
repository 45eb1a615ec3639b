/*
 * Event type "video_stop", which carries no event_data payload fields.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventVideoStopJson extends EventWithNoDataJson {
}
