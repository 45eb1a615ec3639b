/*
 * Empty payload type; under Jackson defaults it accepts {} but rejects unknown keys.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventDataJson {
}
