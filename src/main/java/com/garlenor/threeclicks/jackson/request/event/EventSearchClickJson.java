/*
 * Event type "search_click", whose event_data is read as a filter_string payload.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventSearchClickJson  extends EventWithDataFilterStringJson {
}
