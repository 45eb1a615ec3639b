/*
 * Handles text content from a sync response. The text is stored as the note's content value, and
 * nothing is deleted first because no files or rows depend on it.
 */
package com.garlenor.threeclicks.jackson.response;

import android.content.Context;

import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.sync.SyncHelper;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Text content implementation of content json
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public class TextContentJson extends ContentJson {

    private TextJson value;

    @Override
    public String getType() {
        return "text";
    }

    @Override
    public TextJson getValue() {
        return value;
    }

    @Override
    public void parseNoteContent(Context context, SyncHelper syncHelper, Note note, long noteId) {
        final TextJson textJson = getValue();
        // Replaces any earlier content value; a null text is stored as null.
        note.setContent_value(textJson.getText());
    }

    public void setValue(TextJson value) {
        this.value = value;
    }
}
