/*
 * Event type "user_login", which carries no event_data payload fields.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventUserLoginJson extends EventWithNoDataJson {
}
