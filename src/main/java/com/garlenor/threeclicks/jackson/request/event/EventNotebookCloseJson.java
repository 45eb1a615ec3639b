/*
 * Event type "notebook_close", whose event_data is read as a use_time payload.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventNotebookCloseJson extends EventWithDataUseTimeJson {
}
