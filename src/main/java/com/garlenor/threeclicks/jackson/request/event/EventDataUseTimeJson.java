/*
 * Payload object with one use_time number, left at 0 when the key is absent.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventDataUseTimeJson {
	private long use_time;

	public long getUse_time() {
		return use_time;
	}
	public void setUse_time(long useTime) {
		this.use_time = useTime;
	}
}
