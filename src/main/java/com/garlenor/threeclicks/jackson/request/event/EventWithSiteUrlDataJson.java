/*
 * Base for the website_open type; its setter makes Jackson read event_data into an
 * EventDataSiteUrlJson.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventWithSiteUrlDataJson extends EventJson {
	private EventDataSiteUrlJson event_data;

	@Override
	public EventDataSiteUrlJson getEvent_data() {
		return event_data;
	}

	public void setEvent_data(EventDataSiteUrlJson eventData) {
		this.event_data = eventData;
	}
}
