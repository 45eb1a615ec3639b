/*
 * Event type "video_pause", which carries no event_data payload fields.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventVideoPauseJson extends EventWithNoDataJson {
}
