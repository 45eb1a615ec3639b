/*
 * Event type "info_clicked", which carries no event_data payload fields.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventInfoClickedJson extends EventWithNoDataJson {
}
