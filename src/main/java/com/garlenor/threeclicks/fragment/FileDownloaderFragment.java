package com.garlenor.threeclicks.fragment;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ui.DownloadRemoveFileButton;
import com.garlenor.threeclicks.utils.MediaFileHandler;

import java.io.File;

/**
 * Abstract class - base for fragments those need to have implemented downloading of some files
 */
public abstract class FileDownloaderFragment extends Fragment {

    protected long mDownloadId;
    protected long mNoteId;
    protected String mFileAddress;
    protected boolean mIsAutomaticDownloadingEnabled;

    protected Thread mProgressUpdaterThread;

    private DownloadRemoveFileButton mDownloadRemoveFileButton;
    private BroadcastReceiver mDownloadingEnqueuedBroadcastReceiver;

    public static final String DOWNLOAD_ID = "download_id";
    public static final String NOTE_ID = "note_id";

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the receiver is registered, so the status read here reflects whatever
        // download id the fragment already holds.
        checkMediaDownloadingStatus();

        // Creation of the intent filter for listener that detects if downloading of the video for current note has been enqueued
        IntentFilter intentFilter = new IntentFilter("com.garlenor.threeclicks.utils.BROADCAST_MEDIA_FILE_DOWNLOAD_ENQUEUED");

        // Registering a local broadcast receiver, that get the id of the currently enqueued video
        mDownloadingEnqueuedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Receiver may receive broadcast on video download status changed of other fragments
                // Video download status should be checked and set only to the currently displayed video
                if(FileDownloaderFragment.this.mNoteId == intent.getLongExtra(NOTE_ID, 0)) {
                    // The enqueued id replaces any earlier one; later status checks and the
                    // progress thread query only this id.
                    FileDownloaderFragment.this.mDownloadId = intent.getLongExtra(DOWNLOAD_ID, 0);
                    showMediaDownloadProgress();
                }

            }
        };

        // Registering the receiver
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDownloadingEnqueuedBroadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Interrupting makes the progress loop leave through its InterruptedException branch;
        // without it the thread keeps polling after the fragment is paused.
        if(null != mProgressUpdaterThread) {
            mProgressUpdaterThread.interrupt();
        }
        // Unregister the broadcast receiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDownloadingEnqueuedBroadcastReceiver);
    }

    /**
     * This method should be called in every fragment implementing downloading of files
     * @param downloadRemoveFileButton In which all downloading related ui elements are contained
     */
    protected void setDownloadControls(DownloadRemoveFileButton downloadRemoveFileButton) {
        mDownloadRemoveFileButton = downloadRemoveFileButton;
        // mFileAddress and mNoteId must be set before this call, because the button is given their
        // current values here.
        mDownloadRemoveFileButton.setFileDetails(mFileAddress, mNoteId, new MediaFileHandler());

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Defaults to false when the preference has never been written, so the delete button is
        // shown rather than the check button.
        mIsAutomaticDownloadingEnabled = sharedPreferences.getBoolean("settings_automatic__media_downloading", false);
    }

    /**
     * This method checks video downloading status and handles the following cases:
     * <ul>
     *     <li>
     *         DownloadManager.STATUS_RUNNING (download is in progress)
     *         In such case, update of the downloading progress bar will be started
     *     </li>
     *     <li>
     *         DownloadManager.STATUS_SUCCESSFUL (download is completed)
     *         Then the video file is checked and the download controls are set accordingly
     *     </li>
     * </ul>
     */
    protected void checkMediaDownloadingStatus() {
        DownloadManager downloadManager = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query downloadQuery = new DownloadManager.Query();
        // The query matches at most one row, so the loop keeps that row's status; with no row,
        // status stays -1 and neither case below runs, leaving the controls unchanged.
        downloadQuery.setFilterById(mDownloadId);

        // -1 is not a DownloadManager status, so it marks "no matching download" and falls through
        // the switch.
        int status = -1;

        Cursor cursor = downloadManager.query(downloadQuery);
        try {
            while (cursor.moveToNext()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            cursor.close();
        }

        // Depending on download status show video download progress or mark video as downloaded
        switch(status) {
            case DownloadManager.STATUS_RUNNING:
                    showMediaDownloadProgress();
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                // Check if the video file really exists and if it does show it is downloaded if not that the video is not enqueued for downloading
                String downloadFolderPath = Environment.getExternalStorageDirectory()+ this.getActivity().getResources().getString(R.string.three_clicks_folder) + this.getActivity().getResources().getString(R.string.media_folder);
                // The downloaded file is looked up by note id, e.g. note 42 gives "42.mp4" in the
                // media folder.
                File mediaFile = new File(downloadFolderPath, mNoteId+".mp4");
                if(mediaFile.exists()) {
                    mDownloadRemoveFileButton.setDownloadBtnVisibility(View.GONE);
                    if(mIsAutomaticDownloadingEnabled) {
                        mDownloadRemoveFileButton.setDownloadCheckBtnVisibility(View.VISIBLE);
                    }
                    else {
                        mDownloadRemoveFileButton.setDeleteBtnVisibility(View.VISIBLE);
                    }
                }
                else {
                    mDownloadRemoveFileButton.setDeleteBtnVisibility(View.GONE);
                    mDownloadRemoveFileButton.setDownloadBtnVisibility(View.VISIBLE);
                    mDownloadRemoveFileButton.setDownloadBtnEnabled(true);
                }
                // Resets the bar so a finished download does not leave a full progress bar behind
                // the completed controls.
                mDownloadRemoveFileButton.setDownloadingProgressBarProgress(0);
                break;
        }
    }

    /**
     * This method shows media of the current note (will be video or audio) downloading progress
     */
    protected void showMediaDownloadProgress() {
        // Disabled first so the user cannot enqueue the same file again while its progress is
        // shown.
        mDownloadRemoveFileButton.setDownloadBtnEnabled(false);

        DownloadManager downloadManager = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        final DownloadManager.Query downloadQuery = new DownloadManager.Query();
        downloadQuery.setFilterById(mDownloadId);

        // A thread of an earlier call stops, so only one polls
        if (null != mProgressUpdaterThread) {
            mProgressUpdaterThread.interrupt();
        }
        // Create a thread that will be used to update the progress of video downloading
        mProgressUpdaterThread = new Thread(new Runnable() {
            @Override
            public void run() {

                float downloadingProgress = 0;

                // The loop ends when progress reaches 1, when the download fails or is gone
                // (cancelled or removed), or when the thread is interrupted.
                while(downloadingProgress < 1) {

                    try {
                        Cursor cursor = downloadManager.query(downloadQuery);
                        try {
                            boolean downloadEnded = true;
                            while (cursor.moveToNext()) {
                                downloadEnded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED;
                                long bytesSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                long bytesTotal =  cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                // Fraction of the file received, e.g. 512000 of 1024000 bytes
                                // gives 0.5; a total of 0 or -1 yields Infinity, NaN or a negative
                                // value rather than an exception.
                                downloadingProgress = (float) bytesSoFar / bytesTotal;

                                updateDownloadingProgress(downloadingProgress);
                            }
                            // A download that failed, or has no row left, gives the download
                            // button back.
                            if (downloadEnded) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDownloadRemoveFileButton.setDownloadingProgressBarProgress(0);
                                        mDownloadRemoveFileButton.setDownloadBtnEnabled(true);
                                    }
                                });
                                break;
                            }
                        } finally {
                            cursor.close();
                        }

                        // Polls about ten times a second; the sleep is also where an interrupt
                        // from onPause is usually caught.
                        Thread.sleep(100);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }

                }
            }
        });
        mProgressUpdaterThread.start();
    }

    /**
     *
     * This method is used to update from separate thread the progress of video downloading
     *
     * @param downloadingProgress Fraction of the video downloaded (0 to 1)
     */
    synchronized protected void updateDownloadingProgress(final float downloadingProgress) {
        // Progress arrives from the worker thread, but views may only be touched on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDownloadRemoveFileButton.setDownloadingProgressBarProgress(downloadingProgress);
                // On completion the controls switch to the same finished state that
                // checkMediaDownloadingStatus sets for a successful download.
                if(downloadingProgress >= 1) {
                    mDownloadRemoveFileButton.setDownloadBtnVisibility(View.GONE);
                    mDownloadRemoveFileButton.setDownloadingProgressBarProgress(0);
                    if(mIsAutomaticDownloadingEnabled) {
                        mDownloadRemoveFileButton.setDownloadCheckBtnVisibility(View.VISIBLE);
                    }
                    else {
                        mDownloadRemoveFileButton.setDeleteBtnVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
}
