/*
 * Event type "image_open", which carries no event_data payload fields.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventImageOpenJson extends EventWithNoDataJson {
}
