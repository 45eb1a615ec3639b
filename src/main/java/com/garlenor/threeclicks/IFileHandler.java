package com.garlenor.threeclicks;

import android.content.Context;

/**
 * Downloads and deletes files stored for a note under a download key.
 */
public interface IFileHandler {

    void delete(Context context, long downloadKey, String filePath, long noteId);

    /**
     * Returns whether the download was started or finished, as the implementation decides.
     */
    boolean download(Context context, String fileUrl, long downloadKey, String filePath, long noteId, long fileSize);
}
