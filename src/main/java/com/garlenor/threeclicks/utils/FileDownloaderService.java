/*
 * Downloads note attachments one at a time into files_list/<noteId>/<fileName> under the app's
 * files directory, keeping each file's status in its Files_list_element row. onStartCommand runs
 * on the main thread for each request, marks the file and grows the overall byte total.
 * onHandleIntent then runs the queued requests in order on the worker thread. downloadFile streams
 * each file in 1 KB chunks and broadcasts per-file and overall progress locally after every chunk.
 * Status changes and the service's destruction are announced with a separate status-change
 * broadcast.
 */
package com.garlenor.threeclicks.utils;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.daogenerator.model.Files_list_element;
import com.garlenor.threeclicks.daogenerator.model.Files_list_elementDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Download statuses written here (Consts.FileDownloadingStatus): DOWNLOADING when a file is
 * queued, DOWNLOADED when it is complete, NOT_DOWNLOADED when it has failed or been cancelled.
 */
public class FileDownloaderService extends IntentService {
    /**
     * Float from 0 to 1 for the current file, e.g. 512 of 2048 bytes gives 0.25.
     */
    public static final String DOWNLOADING_PROGRESS = "downloading_progress";
    /**
     * Whole percent across every requested file, e.g. 3072 of 4096 total bytes gives 75.
     */
    public static final String TOTAL_DOWNLOADING_PROGRESS = "total_downloading_progress";
    public static final String FILE_SIZE = "file_size";

    private static final String TAG = FileDownloaderService.class.getName();
    /**
     * Set before each download, so onTaskRemoved can reset the file that was in progress.
     */
    private long mCurrentlyDownloadingFileId;
    /**
     * Only ever increased, so it counts bytes across every file this service instance handles, not
     * just the current one.
     */
    private long mTotalDownloadedBytes;
    // Added to on the main thread, read by the download thread
    private volatile long mTotalBytesToDownload;

    /**
     * Static so other classes can check it without a service reference; true from the first
     * handled intent until onDestroy.
     */
    private static boolean mIsServiceRunning;
    public static final String FILE_URL = "file_url";
    public static final String NOTE_ID = "note_id";
    public static final String FILE_NAME = "file_name";

    public FileDownloaderService() {
        super("FileDownloaderService");
    }

    /**
     * Runs on the main thread once for each start request, before the intent is queued, so the
     * file is marked DOWNLOADING and its size is added to the overall total at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long totalFileSize = intent.getLongExtra(FILE_SIZE,0);
        // The id extra uses the literal key "file_id", which FilesListFileHandler also uses when
        // building the intent.
        long fileId = intent.getLongExtra("file_id", 0);
        setFileDownloadingStatus(fileId, Consts.FileDownloadingStatus.DOWNLOADING);
        mTotalBytesToDownload += totalFileSize;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");
        mIsServiceRunning = true;
        String fileUrl = intent.getStringExtra(FILE_URL);
        long noteId = intent.getLongExtra(NOTE_ID, 0L);
        String fileName = intent.getStringExtra(FILE_NAME);
        long totalFileSize = intent.getLongExtra(FILE_SIZE,0);
        // With no id extra this is 0, and status updates for it change nothing unless a row with
        // id 0 exists.
        mCurrentlyDownloadingFileId = intent.getLongExtra("file_id", 0);
        downloadFile(fileUrl, noteId, fileName, mCurrentlyDownloadingFileId, totalFileSize);
    }

    /**
     * Resets only the file being downloaded; files that are still queued keep status DOWNLOADING.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        setFileDownloadingStatus(mCurrentlyDownloadingFileId, Consts.FileDownloadingStatus.NOT_DOWNLOADED);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsServiceRunning = false;
        // Sent without a file_id, so receivers can treat it as a signal that downloading as a
        // whole has ended.
        Intent intent = new Intent("com.garlenor.threeclicks.utils.BROADCAST_FILE_DOWNLOADING_STATUS_CHANGE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public static boolean isServiceRunning() {
        return mIsServiceRunning;
    }


    private void downloadFile(String fileUrl, long noteId, String fileName, long fileId, long fileSize) {
        try{

            File fileDir = getFilesDir();

            // Ensure that the directory exists
            File filesListFilesDir = new File(fileDir, "files_list");
            File noteFilesDir = new File(filesListFilesDir, String.valueOf(noteId));
            // mkdirs is a no-op when the directory exists; the per-note folder keeps same-named
            // files of different notes apart.
            noteFilesDir.mkdirs();

            URL url = new URL(fileUrl);

            File file = new File(noteFilesDir, fileName);
            // Rejects names that resolve outside the note folder, such as "../x"; the download is
            // then marked NOT_DOWNLOADED in the outer catch.
            if (!isInsideDir(noteFilesDir, file)) {
                throw new IOException("File name points outside of note directory: " + fileName);
            }
            if (!file.exists()) {

                file.createNewFile();
            }

            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;

            try {

                urlConnection = (HttpURLConnection) url.openConnection();
                inputStream = urlConnection.getInputStream();
                fileOutputStream = new FileOutputStream(file);

                long total = 0;
                byte[] buffer = new byte[1024];
                int bufferLength = 0;

                // read returns -1 at end of stream, which ends the loop.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    total += bufferLength;
                    mTotalDownloadedBytes += bufferLength;
                    Intent intent = new Intent("com.garlenor.threeclicks.utils.BROADCAST_FILE_DOWNLOADING_STATUS");
                    // Per-file progress uses the size given in the intent, not the size the server
                    // reports.
                    intent.putExtra(DOWNLOADING_PROGRESS, (float)total / fileSize);
                    intent.putExtra(TOTAL_DOWNLOADING_PROGRESS,
                                    (int)(((float)mTotalDownloadedBytes / mTotalBytesToDownload) * 100));
                    intent.putExtra("file_id", fileId);
                    // The progress broadcast is sent before the chunk is written to the file.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    fileOutputStream.write(buffer, 0, bufferLength);
                }

                // Reached only after the stream ends without an IOException.
                setFileDownloadingStatus(fileId, Consts.FileDownloadingStatus.DOWNLOADED);
            } catch (IOException e) {
                setFileDownloadingStatus(fileId, Consts.FileDownloadingStatus.NOT_DOWNLOADED);
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

        } catch (MalformedURLException e) {
            setFileDownloadingStatus(fileId, Consts.FileDownloadingStatus.NOT_DOWNLOADED);
            e.printStackTrace();
        } catch (IOException e) {
            setFileDownloadingStatus(fileId, Consts.FileDownloadingStatus.NOT_DOWNLOADED);
            e.printStackTrace();
        }
    }


    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling such as files_list/51 from matching directory
            // files_list/5. Canonical paths resolve ".." and links first; if resolving fails, the
            // file counts as outside.
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Does nothing when no row has this id. Otherwise it saves the new status and broadcasts the
     * change with the file id so lists can refresh that entry.
     */
    private void setFileDownloadingStatus(long fileId, int status){
        Files_list_elementDao fileListElementDao =
                ThreeClicksApp.getDaoSession().getFiles_list_elementDao();
        Files_list_element currentFilesListElement =
                fileListElementDao.queryBuilder()
                                  .where(Files_list_elementDao.Properties.Id.eq(fileId))
                                  .unique();
        if (currentFilesListElement != null) {
            currentFilesListElement.setDownloading_status(status);
            fileListElementDao.insertOrReplace(currentFilesListElement);
            Intent intent = new Intent("com.garlenor.threeclicks.utils.BROADCAST_FILE_DOWNLOADING_STATUS_CHANGE");
            intent.putExtra("file_id", fileId);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

}
