/*
 * Event type "application_foreground", which carries no event_data payload fields.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventApplicationForegroundJson extends EventWithNoDataJson {
}
