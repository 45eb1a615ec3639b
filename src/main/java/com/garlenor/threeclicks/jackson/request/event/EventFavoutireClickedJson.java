/*
 * Event type "favourtie_clicked", which carries no event_data payload fields.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventFavoutireClickedJson extends EventWithNoDataJson {
}
