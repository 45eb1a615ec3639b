/*
 * Handles splashscreen content from a sync response. It removes the note's old splashscreen image,
 * stores the remote image URI as the content value and starts an ImageDownloader under the suffix
 * _splashscreen. It then copies the display interval and active-period fields onto the note.
 */
package com.garlenor.threeclicks.jackson.response;

import android.content.Context;

import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.sync.SyncHelper;
import com.garlenor.threeclicks.utils.ImageDownloader;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Splashscreen content implementation of content json
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public class SplashscreenContentJson extends ContentJson{

    private SplashscreenJson value;

    @Override
    public String getType() {
        return "splashscreen";
    }

    @Override
    public SplashscreenJson getValue() {
        return value;
    }

    public void setValue(SplashscreenJson value) {
        this.value = value;
    }


    @Override
    public void parseNoteContent(Context context, SyncHelper syncHelper, Note note, long noteId) {
        // The key built here matches the one set as photo_uri below, so the old image is removed
        // under the same name the new one is given.
        syncHelper.deleteImage(context, noteId + "_splashscreen");
        final SplashscreenJson splashscreenJson = this.getValue();
        final String uri = splashscreenJson.getImage();
        note.setContent_value(uri);
        new ImageDownloader(noteId, uri, context, "_splashscreen").execute();
        // The photo URI is the local image name, not the remote URL; for note 42 it is
        // 42_splashscreen.
        note.setPhoto_uri(noteId + "_splashscreen");
        note.setSplashscreen_open_interval(splashscreenJson.getOpen_interval());
        note.setSplashscreen_time_interval(splashscreenJson.getTime_interval());
        note.setSplashscreen_time_interval_type(splashscreenJson.getTime_interval_type());
        note.setSplashscreen_active_from(splashscreenJson.getActive_from());
        note.setSplashscreen_active_to(splashscreenJson.getActive_to());
    }
}
