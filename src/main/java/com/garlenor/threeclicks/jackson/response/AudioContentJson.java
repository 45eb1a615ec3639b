/*
 * Maps an "audio" content block onto a note. The note's content value is taken from the payload's
 * description, and its audio URI is taken from the payload's audio field.
 */
package com.garlenor.threeclicks.jackson.response;

import android.content.Context;

import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.sync.SyncHelper;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class AudioContentJson extends ContentJson {

    private AudioJson value;

    @Override
    public AudioJson getValue() {
        return value;
    }

    public void setValue(AudioJson value) {
        this.value = value;
    }

    /**
     * Only fields of the passed note change here. No row is written and no old content is deleted.
     */
    @Override
    public void parseNoteContent(Context context, SyncHelper syncHelper, Note note, long noteId) {
        AudioJson audioJson = getValue();
        note.setContent_value(audioJson.getDescription());
        note.setAudio_uri(audioJson.getAudio());
    }

    @Override
    public String getType() {
        return "audio";
    }
}
