/*
 * Deserialized news item: its id, the ids of the notes it refers to, and a popup note id with
 * button text and link. Jackson sets the fields through the setters and ignores unknown properties
 * through BaseJson.
 */
package com.garlenor.threeclicks.jackson.response;

import java.util.List;

public class NewsJson extends BaseJson {
    private long id;
    private List<Long> note_ids;
    /**
     * A primitive long, so a value missing from the JSON reads as 0 rather than null.
     */
    private long popup_note;
    private String popup_btn_text, popup_btn_link;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<Long> getNote_ids() {
        return note_ids;
    }

    public void setNote_ids(List<Long> note_ids) {
        this.note_ids = note_ids;
    }

    public long getPopup_note() {
        return popup_note;
    }

    public void setPopup_note(long popup_note) {
        this.popup_note = popup_note;
    }

    public String getPopup_btn_text() {
        return popup_btn_text;
    }

    public void setPopup_btn_text(String popup_btn_text) {
        this.popup_btn_text = popup_btn_text;
    }

    public String getPopup_btn_link() {
        return popup_btn_link;
    }

    public void setPopup_btn_link(String popup_btn_link) {
        this.popup_btn_link = popup_btn_link;
    }
}
