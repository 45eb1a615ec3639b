/*
 * Event type "audio_rewind", whose event_data is read as an EventRewindDataJson.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventAudioRewindJson extends EventWithRewindDataJson {
}
