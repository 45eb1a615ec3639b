/*
 * Event type "subtree_search_open", which carries no event_data payload fields.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventSubtreeSearchOpen extends EventWithNoDataJson {
}
