/*
 * Event type "log_sending_failed", which carries no event_data payload fields.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventLogSendingFailed extends EventWithNoDataJson {
}
