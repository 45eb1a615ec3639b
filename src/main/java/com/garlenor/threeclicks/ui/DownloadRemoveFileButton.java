/*
 * Shows a file's download, remove, completed and progress icons and turns touches on them into
 * IFileHandler calls. setFileDetails stores the note and file fields and wires the download click.
 * Holding the remove icon sets mIsRemoveIconPressed and starts a thread that fills a red ring over
 * PRESS_TO_REMOVE_TIME; releasing or sliding off clears the flag and ends the hold early. A full
 * hold calls delete and restores an enabled download icon, with every view update from the thread
 * posted through the hosting Activity.
 */
package com.garlenor.threeclicks.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.garlenor.threeclicks.IFileHandler;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

public class DownloadRemoveFileButton extends FrameLayout {

    /**
     * Milliseconds a press on the remove icon must last before delete runs; the ring reaches a
     * full turn at this value.
     */
    private static final int PRESS_TO_REMOVE_TIME = 1500;

    private ImageView mDownloadBtn;
    private ImageView mDeleteBtn;
    private ImageView mDownloadCheckBtn;
    private CustomCircularProgressBar mDownloadingProgressBar;
    /**
     * These fields are set by setFileDetails and read later, by the download click on the UI
     * thread and by delete on the timer thread.
     */
    private String mUrl;
    private long mNoteId;
    private IFileHandler mFileHandler;
    private String mFileName;
    private long mFileId;
    private long mFileSize;
    // Read by the timer thread, so a release on the UI thread is seen at once
    private volatile boolean mIsRemoveIconPressed;

    // Constructor
    public DownloadRemoveFileButton(Context context) {
        super(context);
        initView();
    }

    // Constructor
    public DownloadRemoveFileButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    // Constructor
    public DownloadRemoveFileButton(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Only the URL, note and handler change here; mFileName, mFileId and mFileSize keep earlier
     * values, or null and 0 if never set, and are still passed to download and delete.
     */
    public void setFileDetails(String url, long noteId, IFileHandler fileHandler) {
        mNoteId = noteId;
        mUrl = url;
        setFileHandler(fileHandler);
    }

    public void setFileDetails(String url, long noteId, String fileName, long fileId, long fileSize, IFileHandler fileHandler) {
        mUrl = url;
        mNoteId = noteId;
        mFileName = fileName;
        mFileId = fileId;
        mFileSize = fileSize;
        setFileHandler(fileHandler);
    }

    public void setDownloadBtnVisibility(int visibility) {
        mDownloadBtn.setVisibility(visibility);
    }

    /**
     * A disabled icon is tinted with the background color instead of being hidden, so it keeps its
     * place in the layout.
     */
    public void setDownloadBtnEnabled(boolean enabled) {
        mDownloadBtn.setEnabled(enabled);
        if (enabled) {
            mDownloadBtn.setColorFilter(Color.BLACK);
        } else {
            mDownloadBtn.setColorFilter(ContextCompat.getColor(getContext(),R.color.three_clicks_background));
        }
    }

    public void setDownloadCheckBtnVisibility(int visibility) {
        mDownloadCheckBtn.setVisibility(visibility);
    }

    public void setDeleteBtnVisibility(int visibility) {
        mDeleteBtn.setVisibility(visibility);
    }

    public void setDownloadingProgressBarProgress(float progress) {
        mDownloadingProgressBar.setProgress(progress);
    }

    private void initView() {

        // Inflate our UI from its XML layout description.
        View rootView = inflate(getContext(),
                R.layout.download_remove_file_button, null);

        mDownloadBtn = (ImageView) rootView.findViewById(R.id.file_download_icon);
        mDeleteBtn = (ImageView) rootView.findViewById(R.id.file_remove_icon);
        mDownloadCheckBtn = (ImageView) rootView.findViewById(R.id.file_completed_icon);
        mDownloadingProgressBar = (CustomCircularProgressBar) rootView.findViewById(R.id.file_downloading_progress_bar);
        mDownloadingProgressBar.setColor(getResources().getColor(R.color.file_downloading_progress_bar_color));
        mDownloadingProgressBar.setProgressCounterclockwise(false);

        mDeleteBtn.setOnTouchListener(new OnTouchListener() {
            private Rect mRect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDownloadingProgressBar.setColor(Color.RED);
                    mDownloadingProgressBar.setVisibility(View.VISIBLE);
                    mIsRemoveIconPressed = true;
                    // Save the rect to check the bounds
                    mRect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
                            v.getBottom());
                    // Start a timer to count the time for the remove icon pressed
                    startPressToRemoveTimer();

                }
                // Releasing the finger, a parent taking the gesture over, or moving the finger
                // outside the icon clears the flag. The running timer then stops without deleting.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mIsRemoveIconPressed = false;
                } else if (!mRect.contains(v.getLeft() + (int) event.getX(),
                        v.getTop() + (int) event.getY())) {
                    // The touch point is moved into parent coordinates to match mRect; for an icon
                    // at left 100 and 48 wide, x 60 gives 160, outside 100 to 148, so the hold is
                    // dropped.
                    mIsRemoveIconPressed = false;
                }
                // Returning true for every event keeps this icon receiving the move, up and cancel
                // events of a gesture it started.
                return true;
            }
        });

        addView(rootView);
    }

    /**
     * Replaces the download click listener on each call; until setFileDetails runs, this class
     * gives the download icon no listener.
     */
    private void setFileHandler(IFileHandler fileHandler) {

        this.mFileHandler = fileHandler;
        mDownloadBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ThreeClicksHelper.isNetworkConnectivity(getContext())) {
                    Toast.makeText(getContext(), R.string.connect_to_download_file_toast, Toast.LENGTH_SHORT).show();
                } else {
                    // Disabling first blocks repeat taps while the handler works; the icon is
                    // re-enabled here only when download returns false.
                    mDownloadBtn.setEnabled(false);
                    if (!mFileHandler.download(getContext(), mUrl, mNoteId, mFileName, mFileSize, mFileId)) {
                        mDownloadBtn.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Each press starts its own thread that reads the shared volatile flag; the loop ends on
     * release or once PRESS_TO_REMOVE_TIME has elapsed.
     */
    private void startPressToRemoveTimer() {
        Thread timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                long elapsedTime = System.currentTimeMillis() - startTime;

                // Is press to remove pressed
                while (mIsRemoveIconPressed && elapsedTime < PRESS_TO_REMOVE_TIME) {
                    // Update the progress
                    updateTimerProgress((float) elapsedTime / (float) PRESS_TO_REMOVE_TIME);
                    try {
                        Thread.sleep(10);
                        elapsedTime = System.currentTimeMillis() - startTime;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Stop the timer progress
                updateTimerProgress(0);

                // Update icons
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        // Runs after every hold, complete or not, leaving the ring at zero
                        // progress and back in the download color.
                        mDownloadingProgressBar.setColor(getResources().getColor(R.color.file_downloading_progress_bar_color));
                    }
                });

                // In case we pressed it.
                if (elapsedTime >= PRESS_TO_REMOVE_TIME) {
                    // Execute delete
                    mFileHandler.delete(getContext(), mNoteId, mFileName, mFileId);

                    // Update icons
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        public void run() {
                            // Reached only after a full hold; delete has already returned on the
                            // timer thread, so the icons change after it.
                            mDeleteBtn.setVisibility(View.GONE);
                            mDownloadBtn.setVisibility(View.VISIBLE);
                            setDownloadBtnEnabled(true);
                        }
                    });
                }
            }

        });
        timerThread.start();
    }

    /**
     * Progress is posted to the UI thread because the ring is a view; like every callback here,
     * this needs the view's context to be an Activity for the cast to succeed.
     */
    private synchronized void updateTimerProgress(final float percentage) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
                mDownloadingProgressBar.setProgress(percentage);
            }
        });
    }
}
