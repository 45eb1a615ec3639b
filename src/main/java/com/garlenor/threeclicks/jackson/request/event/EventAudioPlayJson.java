/*
 * Event type "audio_play", which carries no event_data payload fields.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventAudioPlayJson extends EventWithNoDataJson {
}
