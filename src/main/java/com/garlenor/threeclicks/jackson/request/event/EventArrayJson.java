/*
 * Envelope whose "data" array holds events, each subclass chosen by its event_name through
 * EventJson.
 */
package com.garlenor.threeclicks.jackson.request.event;

import java.util.List;

public class EventArrayJson {
	private List<EventJson> data;

	public List<EventJson> getData() {
		return data;
	}

	public void setData(List<EventJson> data) {
		this.data = data;
	}
}
