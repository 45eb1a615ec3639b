/*
 * Shared base for the close, background and video_watch types; its setter makes Jackson read
 * event_data into an EventDataUseTimeJson.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventWithDataUseTimeJson extends EventJson {
	private EventDataUseTimeJson event_data;

	@Override
	public EventDataUseTimeJson getEvent_data() {
		return event_data;
	}

	public void setEvent_data(EventDataUseTimeJson eventData) {
		this.event_data = eventData;
	}
}
