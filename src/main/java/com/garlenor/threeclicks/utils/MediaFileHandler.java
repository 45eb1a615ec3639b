package com.garlenor.threeclicks.utils;

import android.content.Context;
import android.os.Environment;

import com.garlenor.threeclicks.IFileHandler;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.daogenerator.model.NoteDao;

public class MediaFileHandler implements IFileHandler {
    @Override
    public boolean download(Context context, String fileUrl, long id, String name, long category_id, long languageId) {
        // Stores the video as id.mp4 in the media folder; name, category and language are not
        // used.
        return ThreeClicksHelper.downloadFile(context,fileUrl,context.getResources().getString(R.string.media_folder),
                id + ".mp4",id,11);
    }

    @Override
    public void delete(Context context, long id, String name, long category_id) {
        // Must build the same folder path that downloadFile writes to, or the file is not found.
        String filePath = Environment.getExternalStorageDirectory() + context.getResources().getString(R.string.three_clicks_folder)
                + context.getResources().getString(R.string.media_folder);
        ThreeClicksHelper.fileDeleter(filePath,id + ".mp4");
        NoteDao noteDao = ThreeClicksApp.getDaoSession().getNoteDao();
        // Assumes a note with this id exists; if none, unique() returns null and the next line
        // throws.
        Note note = noteDao.queryBuilder().where(NoteDao.Properties.Id.eq(id)).unique();
        note.setDownload_id(null);
        noteDao.update(note);
    }
}
