/*
 * Shared base for the search_click and subtree_search_click types; its setter makes Jackson read
 * the event_data object into an EventFilterStringJson.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventWithDataFilterStringJson extends EventJson {
	private EventFilterStringJson event_data;

    @Override
    public EventFilterStringJson getEvent_data() {
        return event_data;
    }

    public void setEvent_data(EventFilterStringJson event_data) {
        this.event_data = event_data;
    }
}
