/*
 * Implements IFileHandler for a note's video. download passes the URL to a helper that saves the
 * file in the media folder as the note id plus .mp4. delete removes that file from external
 * storage and clears the note's download id in the database.
 */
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
    public boolean download(Context context, String fileUrl, long noteId, String fileName, long fileSize, long fileId) {
        // Stores the video as noteId.mp4 in the media folder; file name, size and id are not used.
        return ThreeClicksHelper.downloadFile(context,fileUrl,context.getResources().getString(R.string.media_folder),
                noteId + ".mp4",noteId,Consts.WriteExternalStorageRequestCode.DOWNLOAD_MEDIA);
    }

    @Override
    public void delete(Context context, long noteId, String fileName, long fileId) {
        // The resource strings are joined directly to the storage root, so any path separators
        // must come from the resources themselves.
        String filePath = Environment.getExternalStorageDirectory() + context.getResources().getString(R.string.three_clicks_folder)
                + context.getResources().getString(R.string.media_folder);
        ThreeClicksHelper.fileDeleter(filePath,noteId + ".mp4");
        NoteDao noteDao = ThreeClicksApp.getDaoSession().getNoteDao();
        // The note with this id is taken as existing; update then saves the cleared download id.
        Note note = noteDao.queryBuilder().where(NoteDao.Properties.Id.eq(noteId)).unique();
        note.setDownload_id(null);
        noteDao.update(note);
    }
}
