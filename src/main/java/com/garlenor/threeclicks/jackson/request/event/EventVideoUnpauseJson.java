/*
 * Event type "video_unpause", which carries no event_data payload fields.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventVideoUnpauseJson extends EventWithNoDataJson {
}
