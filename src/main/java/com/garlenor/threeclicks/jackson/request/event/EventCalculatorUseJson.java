/*
 * Event type "calculator_use", which carries no event_data payload fields.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventCalculatorUseJson extends EventWithNoDataJson {
}
