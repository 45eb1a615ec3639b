/*
 * Event type "audio_unpause", whose event_data is read as an audio_time payload.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventAudioUnpauseJson extends EventWithAudioTimeDataJson {
}
