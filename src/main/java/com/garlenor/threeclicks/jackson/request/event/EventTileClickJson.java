/*
 * Event type "tile_click", which carries no event_data payload fields.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventTileClickJson extends EventWithNoDataJson  {
}
