/*
 * Root of the incoming event hierarchy: Jackson reads the event_name key of each JSON object,
 * looks it up in the table below and builds that subclass. The chosen subclass decides, through
 * the setter its EventWith... base class declares, which Java type the event_data object is read
 * into. The shared object_id and timestamp fields live here, so every event carries them whatever
 * its payload. Adding an event type needs both a new subclass and a new entry in this table.
 */
package com.garlenor.threeclicks.jackson.request.event;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The type id is read from and written to the event_name key of the same JSON object; under
 * Jackson's default settings an event_name missing from the list below makes reading fail.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "event_name")
@JsonSubTypes({
        // Names are matched exactly as written, so a sender must use "favourtie_clicked" to get
        // EventFavoutireClickedJson, and many names share one payload shape through a common base
        // class.
        @JsonSubTypes.Type(value = EventPageOpenJson.class, name = "page_open"),
        @JsonSubTypes.Type(value = EventPageCloseJson.class, name = "page_close"),
        @JsonSubTypes.Type(value = EventNotebookOpenJson.class, name = "notebook_open"),
        @JsonSubTypes.Type(value = EventNotebookCloseJson.class, name = "notebook_close"),
        @JsonSubTypes.Type(value = EventImageOpenJson.class, name = "image_open"),
        @JsonSubTypes.Type(value = EventInfoClickedJson.class, name = "info_clicked"),
        @JsonSubTypes.Type(value = EventFavoutireClickedJson.class, name = "favourtie_clicked"),
        @JsonSubTypes.Type(value = EventUserLoginJson.class, name = "user_login"),
        @JsonSubTypes.Type(value = EventUserLogoutJson.class, name = "user_logout"),
        @JsonSubTypes.Type(value = EventTileClickJson.class, name = "tile_click"),
        @JsonSubTypes.Type(value = EventLogSendingFailed.class, name = "log_sending_failed"),
        @JsonSubTypes.Type(value = EventSearchClickJson.class, name = "search_click"),
        @JsonSubTypes.Type(value = EventSearchOpen.class, name = "search_open"),
        @JsonSubTypes.Type(value = EventCalculatorUseJson.class, name = "calculator_use"),
        @JsonSubTypes.Type(value = EventAudioPlayJson.class, name = "audio_play"),
        @JsonSubTypes.Type(value = EventAudioPauseJson.class, name = "audio_pause"),
        @JsonSubTypes.Type(value = EventAudioUnpauseJson.class, name = "audio_unpause"),
        @JsonSubTypes.Type(value = EventAudioRewindJson.class, name = "audio_rewind"),
        @JsonSubTypes.Type(value = EventVideoOpenJson.class, name = "video_open"),
        @JsonSubTypes.Type(value = EventVideoPlayJson.class, name = "video_play"),
        @JsonSubTypes.Type(value = EventVideoPauseJson.class, name = "video_pause"),
        @JsonSubTypes.Type(value = EventVideoUnpauseJson.class, name = "video_unpause"),
        @JsonSubTypes.Type(value = EventVideoStopJson.class, name = "video_stop"),
        @JsonSubTypes.Type(value = EventVideoWatchJson.class, name = "video_watch"),
        @JsonSubTypes.Type(value = EventVideoRewindJson.class, name = "video_rewind"),
        @JsonSubTypes.Type(value = EventApplicationForegroundJson.class, name = "application_foreground"),
        @JsonSubTypes.Type(value = EventApplicationBackgroundJson.class, name = "application_background"),
        @JsonSubTypes.Type(value = EventNoteDialogOpen.class, name = "popup_open"),
        @JsonSubTypes.Type(value = EventNoteDialogClose.class, name = "popup_close"),
        @JsonSubTypes.Type(value = EventWebsiteOpen.class, name = "website_open"),
        @JsonSubTypes.Type(value = EventWebsiteClose.class, name = "website_close"),
        @JsonSubTypes.Type(value = EventSubtreeSearchClickJson.class, name = "subtree_search_click"),
        @JsonSubTypes.Type(value = EventSubtreeSearchOpen.class, name = "subtree_search_open")

})
public abstract class EventJson {
    // Both fields are primitives, so a key absent from the JSON leaves them at 0 rather than null;
    // no unit or epoch for timestamp is fixed here.
    private long object_id;
    private long timestamp;

    public long getObject_id() {
        return object_id;
    }

    public void setObject_id(long objectId) {
        this.object_id = objectId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    // Each base class overrides this with a covariant return type, so callers holding a plain
    // EventJson see the payload only as Object and must cast or check its class.
    public abstract Object getEvent_data();
}
