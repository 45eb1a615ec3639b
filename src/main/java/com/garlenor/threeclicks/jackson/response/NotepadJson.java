/*
 * A NoteJson that also carries an integer note_count read from the same JSON object.
 */
package com.garlenor.threeclicks.jackson.response;

public class NotepadJson extends NoteJson {

    private int note_count;

    public int getNote_count() {
        return note_count;
    }

    public void setNote_count(int note_count) {
        this.note_count = note_count;
    }
}
