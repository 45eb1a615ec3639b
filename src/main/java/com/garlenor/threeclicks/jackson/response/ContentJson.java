/*
 * Polymorphic base for a note's content block. Jackson reads the "type" property and chooses one
 * of eleven subclasses by that name. Each subclass copies its payload onto the Note in
 * parseNoteContent, which may also clear old rows, write child rows or start a download for that
 * note id.
 */
package com.garlenor.threeclicks.jackson.response;

import android.content.Context;

import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.sync.SyncHelper;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = TextContentJson.class, name = "text"),
        @JsonSubTypes.Type(value = ImageContentJson.class, name = "image"),
        @JsonSubTypes.Type(value = VideoContentJson.class, name = "video"),
        @JsonSubTypes.Type(value = CalculatorContentJson.class, name = "calculator"),
        @JsonSubTypes.Type(value = SurveyContentJson.class, name = "survey"),
        @JsonSubTypes.Type(value = AudioContentJson.class, name = "audio"),
        @JsonSubTypes.Type(value = SplashscreenContentJson.class, name = "splashscreen"),
        @JsonSubTypes.Type(value = SearchContentJson.class, name = "search"),
        @JsonSubTypes.Type(value = PageContentJson.class, name = "page"),
        @JsonSubTypes.Type(value = LiveSearchListContentJson.class, name = "live_search"),
        @JsonSubTypes.Type(value = FilesListContentJson.class, name = "files")
})
public abstract class ContentJson extends BaseJson {

    // Subclasses narrow this to their own payload type.
    public abstract Object getValue();

    public abstract String getType();

    // The note is changed in place. noteId keys any rows or files the subclass deletes or writes.
    public abstract void parseNoteContent(Context context, SyncHelper syncHelper, Note note, long noteId);
}
