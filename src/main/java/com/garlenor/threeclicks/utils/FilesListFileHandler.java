/*
 * Implements IFileHandler for attached files in the files_list/<noteId> layout that
 * FileDownloaderService writes. download only hands the request to that service and returns, so
 * progress and the final status arrive later through the service's broadcasts. delete removes the
 * local copy and resets the file's status to NOT_DOWNLOADED.
 */
package com.garlenor.threeclicks.utils;

import android.content.Context;
import android.content.Intent;

import com.garlenor.threeclicks.IFileHandler;
import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.daogenerator.model.Files_list_element;
import com.garlenor.threeclicks.daogenerator.model.Files_list_elementDao;

import java.io.File;
import java.io.IOException;

public class FilesListFileHandler implements IFileHandler{

    @Override
    public void delete(Context context, long noteId, String fileName, long fileId) {
        File fileDir = context.getFilesDir();

        File filesListFilesDir = new File(fileDir, "files_list");
        File noteFilesDir = new File(filesListFilesDir, String.valueOf(noteId));

        File file = new File(noteFilesDir, fileName);
        // A name resolving outside the note folder is not deleted, but the status is still reset
        // below.
        if (isInsideDir(noteFilesDir, file)) {
            file.delete();
        }

        markFileAsNotDownloaded(fileId);
    }

    @Override
    public boolean download(Context context, String fileUrl, long noteId, String fileName, long fileSize, long fileId) {
        Intent intent = new Intent(context, FileDownloaderService.class);
        intent.putExtra(FileDownloaderService.FILE_URL, fileUrl);
        intent.putExtra(FileDownloaderService.NOTE_ID, noteId);
        intent.putExtra(FileDownloaderService.FILE_NAME, fileName);
        intent.putExtra(FileDownloaderService.FILE_SIZE, fileSize);
        intent.putExtra("file_id", fileId);
        context.startService(intent);
        // Returns true as soon as the service is started, before any byte is fetched.
        return true;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Expects a row with this id to exist, since the lookup result is used without a check.
     */
    private void markFileAsNotDownloaded(long fileId) {
        Files_list_elementDao filesListElementDao =
                ThreeClicksApp.getDaoSession().getFiles_list_elementDao();
        Files_list_element currentFilesListElement =
                filesListElementDao.queryBuilder()
                        .where(Files_list_elementDao.Properties.Id.eq(fileId))
                        .unique();
        currentFilesListElement.setDownloading_status(Consts.FileDownloadingStatus.NOT_DOWNLOADED);
        filesListElementDao.insertOrReplace(currentFilesListElement);
    }

}
