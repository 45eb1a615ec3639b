/*
 * Shared base for events without payload fields; event_data stays null unless the sender supplies
 * an object.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventWithNoDataJson extends EventJson {
	private EventDataJson event_data;

	@Override
	public EventDataJson getEvent_data() {
		return event_data;
	}

	public void setEvent_data(EventDataJson eventData) {
		this.event_data = eventData;
	}
	
}
