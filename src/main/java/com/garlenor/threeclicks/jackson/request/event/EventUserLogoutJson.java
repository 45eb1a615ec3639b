/*
 * Event type "user_logout", which carries no event_data payload fields.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventUserLogoutJson extends EventWithNoDataJson {
}
