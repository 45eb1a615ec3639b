/*
 * Shared base for the audio_pause and audio_unpause types; its setter makes Jackson read
 * event_data into an EventDataAudioTimeJson.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventWithAudioTimeDataJson extends EventJson {
	private EventDataAudioTimeJson event_data;

	@Override
	public EventDataAudioTimeJson getEvent_data() {
		return event_data;
	}

	public void setEvent_data(EventDataAudioTimeJson eventData) {
		this.event_data = eventData;
	}
	
}
