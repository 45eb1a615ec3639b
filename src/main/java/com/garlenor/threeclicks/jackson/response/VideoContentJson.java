/*
 * Handles video content from a sync response. It deletes the note's old thumbnail image and stored
 * video, stores the video URL as the content value and the thumbnail URL as the remote thumbnail.
 * It then starts an ImageDownloader for the thumbnail under the suffix _thumbnail.
 */
package com.garlenor.threeclicks.jackson.response;

import android.content.Context;

import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.sync.SyncHelper;
import com.garlenor.threeclicks.utils.ImageDownloader;

/**
 * Video content implementation of content json
 */
public class VideoContentJson extends ContentJson {

    private VideoJson value;

    @Override
    public String getType() {
        return "video";
    }

    @Override
    public VideoJson getValue() {
        return value;
    }

    @Override
    public void parseNoteContent(Context context, SyncHelper syncHelper, Note note, long noteId) {
        syncHelper.deleteImage(context, noteId + "_thumbnail");
        syncHelper.deleteVideo(noteId);
        // The same thumbnail URL is both saved on the note and passed to the downloader, so the
        // stored remote URL names the image being fetched.
        final String uri = this.getValue().getThumbnail();
        note.setContent_value(this.getValue().getVideo());
        note.setVideo_thumbnail_remote_url(uri);
        new ImageDownloader(noteId, uri, context, "_thumbnail").execute();
        // The local thumbnail name matches the key deleted above; for note 7 both are 7_thumbnail.
        note.setVideo_thumbnail(noteId + "_thumbnail");
    }

    public void setValue(VideoJson value) {
        this.value = value;
    }
}
