/*
 * Maps an "image" content block onto a note. The note's earlier photo is deleted, and the image
 * value becomes the note's content. An ImageDownloader is then started, and the note records the
 * file name "<noteId>_photo" and the image link.
 */
package com.garlenor.threeclicks.jackson.response;

import android.content.Context;

import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.sync.SyncHelper;
import com.garlenor.threeclicks.utils.ImageDownloader;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class ImageContentJson extends ContentJson {

    private final static String TAG = ImageContentJson.class.getName();

    private ImageJson value;

    @Override
    public ImageJson getValue() {
        return value;
    }

    public void setValue(ImageJson value) {
        this.value = value;
    }

    @Override
    public void parseNoteContent(Context context, SyncHelper syncHelper, Note note, long noteId) {
        //remove old content
        syncHelper.deleteImage(context, noteId + "_photo");

        ImageJson imageJson = getValue();
        String content = imageJson.getImage();
        note.setContent_value(content);

        String fileName = noteId + "_photo";
        new ImageDownloader(noteId, content, context, "_photo").execute();

        // photo_uri is set right after the download is started, without waiting for its result
        // here.
        note.setPhoto_uri(fileName);
        note.setPhoto_link(imageJson.getLink());
    }

    @Override
    public String getType() {
        return "image";
    }
}
