package com.garlenor.threeclicks;

import android.content.Context;

/**
 * Downloads and deletes the files of a note.
 */
public interface IFileHandler {

    void delete(Context context, long noteId, String fileName, long fileId);

    /**
     * Returns whether the download was started or finished, as the implementation decides.
     */
    boolean download(Context context, String fileUrl, long noteId, String fileName, long fileSize, long fileId);
}
