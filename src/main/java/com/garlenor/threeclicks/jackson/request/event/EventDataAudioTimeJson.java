/*
 * Payload object with one audio_time number, left at 0 when the key is absent.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventDataAudioTimeJson {
	private long audio_time;
	
	public long getAudio_time() {
		return audio_time;
	}
	public void setAudio_time(long audioTime) {
		this.audio_time = audioTime;
	}
}
