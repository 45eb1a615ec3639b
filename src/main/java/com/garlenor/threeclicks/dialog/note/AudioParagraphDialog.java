/*
 * Shows a note paragraph with an optional header, a text and an audio player that plays either a
 * copy downloaded earlier or the remote audio URI. Pressing play checks whether a local file named
 * after the note id exists and whether DownloadManager reports the stored download id as
 * successful, then either resumes the player or sets its data source and prepares it
 * asynchronously. When preparation finishes, the prepared listener sizes the seek bar to the
 * track, installs a seek listener that logs rewinds, starts a once-a-second position refresh and
 * begins playback. mIsPlayerPaused selects between resuming and a first prepare, and play, pause
 * and completion all swap which of the two buttons is visible. Dismissing logs the close, stops
 * the refresh and releases the player.
 */
package com.garlenor.threeclicks.dialog.note;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garlenor.threeclicks.OnNoteSelectedListener;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.dialog.BaseDialog;
import com.garlenor.threeclicks.utils.EventLogger;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import java.io.File;
import java.io.IOException;

/**
 * The host activity must implement OnNoteSelectedListener; the constructor wires every listener,
 * so nothing else needs to be called before showing the dialog.
 */
public class AudioParagraphDialog extends BaseDialog {
    private static final String TAG = AudioParagraphDialog.class.getName();

    private long mNoteId;

    private long mDialogOpenTimestamp;

    private long mDownloadId;

    private String mAudioUri;

    private String mBtnTxt;

    private String mBtnLink;

    private TextView mParagraphHeaderTextView;

    private Button mCloseBtn;

    private ImageView mPlayBtn;

    private ImageView mPauseBtn;

    private TextView mAudioDescription;

    private SeekBar mAudioSeekBar;

    private TextView mProgressTxt;

    private TextView mLengthTxt;

    private MediaPlayer mMediaPlayer;

    private Handler mHandler;

    private OnNoteSelectedListener mListener;

    /**
     * False until the first successful play press. It is set to true by a pause or by completion,
     * which sends the next play press to start() instead of setDataSource and prepareAsync.
     */
    private boolean mIsPlayerPaused;

    public AudioParagraphDialog(final Activity activity, Bundle arguments) {
        super(activity);

        setContentView(R.layout.dialog_audio_paragraph);

        try {
            // The activity is cast here, so a host that does not implement the listener fails at
            // construction with a ClassCastException that names it.
            mListener = (OnNoteSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnNoteSelectedListener");
        }

        mParagraphHeaderTextView = (TextView) findViewById(R.id.paragraph_header);
        mPlayBtn = (ImageView) findViewById(R.id.play_audio_btn);
        mPauseBtn = (ImageView) findViewById(R.id.pause_audio_btn);
        mAudioSeekBar = (SeekBar) findViewById(R.id.audio_seek_bar);
        mAudioDescription = (TextView) findViewById(R.id.paragraph_text);
        mProgressTxt = (TextView) findViewById(R.id.audio_progress_txt);
        mLengthTxt = (TextView) findViewById(R.id.audio_length_txt);
        mCloseBtn = (Button) findViewById(R.id.dialog_note_close_btn);

        // Bundle.getLong returns 0 for a missing key, so an absent id becomes note 0 and download
        // 0.
        mNoteId = arguments.getLong("note_id");
        mDownloadId = arguments.getLong("download_id");
        EventLogger.noteDialogOpenEvent(mNoteId);
        // Kept in seconds, as the close event reads it
        mDialogOpenTimestamp = System.currentTimeMillis() / 1000;

        String headerText = arguments.getString("title");
        // getBoolean defaults to false, so the header shows unless the flag is set.
        boolean headerHidden = arguments.getBoolean("title_hidden");

        if (headerHidden) {
            mParagraphHeaderTextView.setVisibility(View.GONE);
        } else {
            mParagraphHeaderTextView.setText(headerText);
        }

        mAudioDescription.setText(arguments.getString("content_value"));
        mAudioUri = arguments.getString("audio_uri");
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // mHandler stays null until preparation completes, which is why onDismiss checks
                // it before removing callbacks.
                mHandler = new Handler();
                mAudioSeekBar.setProgress(0);
                mProgressTxt.setText(ThreeClicksHelper.getTimeStringFromMillis(0));
                mLengthTxt.setText(ThreeClicksHelper.getTimeStringFromMillis(mMediaPlayer.getDuration()));
                // Progress is kept in milliseconds because the maximum is the duration in ms. For
                // a 95,000 ms track, dragging to 30,000 gives seekTo(30000).
                mAudioSeekBar.setMax(mMediaPlayer.getDuration());
                mAudioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // Position at the start of a drag, kept so the rewind event can report both
                    // ends.
                    int rewindFrom;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mProgressTxt.setText(ThreeClicksHelper.getTimeStringFromMillis(progress));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        rewindFrom = seekBar.getProgress();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int rewindTo = mAudioSeekBar.getProgress();
                        mMediaPlayer.seekTo(rewindTo);
                        Log.d(TAG, "rewindFrom: " + rewindFrom + ", rewindTo: " + rewindTo);
                        // Integer division turns ms into whole seconds; for example 30,500 ms is
                        // logged as 30.
                        EventLogger.audioRewindEvent(mNoteId, (rewindFrom / 1000), (rewindTo / 1000));
                    }
                });

                // This runnable reposts itself every 1000 ms and moves the seek bar to the
                // player's current position, until the dialog is dismissed.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setProgress also fires onProgressChanged, which is how the elapsed-time
                        // label keeps up during playback.
                        mAudioSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                        mHandler.postDelayed(this, 1000);
                    }
                });
                mMediaPlayer.start();
                EventLogger.audioPlayEvent(mNoteId);
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPauseBtn.setVisibility(View.GONE);
                mPlayBtn.setVisibility(View.VISIBLE);
                // Completion counts as paused, so the next play press calls start(), which
                // restarts a completed MediaPlayer from the beginning.
                mIsPlayerPaused = true;
            }
        });

        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File filesPath = Environment.getExternalStorageDirectory();
                String mediaFolderPath = filesPath + activity.getResources().getString(R.string.three_clicks_folder)
                        + activity.getResources().getString(R.string.media_folder);
                // The local copy is expected at external storage + folder string + media folder
                // string + "<noteId>.mp4"; note 42 looks for "42.mp4".
                File downloadedFile = new File(mediaFolderPath, mNoteId + ".mp4");
                boolean downloaded = false;
                // The file existing is not enough: DownloadManager must also report
                // STATUS_SUCCESSFUL for mDownloadId. An empty cursor leaves downloaded false.
                if (downloadedFile.exists()) {
                    DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(mDownloadId);
                    Cursor c = downloadManager.query(query);
                    try {
                        if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            downloaded = true;
                        }
                    } finally {
                        c.close();
                    }
                }

                // With no network, playback is allowed only from a fully downloaded local file.
                if (ThreeClicksHelper.isNetworkConnectivity(activity) || downloaded) {
                    if (mIsPlayerPaused) {
                        mMediaPlayer.start();
                        EventLogger.audioUnpauseEvent(mNoteId, mMediaPlayer.getCurrentPosition() / 1000);
                    } else {
                        // First-play path: the player is still idle, so the stream type and data
                        // source are set here, and the local file wins over the remote URI.
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        try {
                            if (downloaded) {
                                mMediaPlayer.setDataSource(downloadedFile.getAbsolutePath());
                            } else {
                                mMediaPlayer.setDataSource(mAudioUri);
                            }
                            // prepareAsync returns at once; playback begins later in onPrepared.
                            mMediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, R.string.file_opening_error, Toast.LENGTH_SHORT).show();
                            // Returning here skips the button swap, so the play button stays
                            // visible after a failed open.
                            return;
                        }
                    }
                    // The buttons are swapped before preparation finishes, so pause is shown while
                    // the track is still loading.
                    mPlayBtn.setVisibility(View.GONE);
                    mPauseBtn.setVisibility(View.VISIBLE);
                    mIsPlayerPaused = false;
                } else {
                    Toast.makeText(activity, R.string.connection_error_description, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is logged in seconds before the pause is applied.
                EventLogger.audioPauseEvent(mNoteId, mMediaPlayer.getCurrentPosition() / 1000);
                pauseMediaPlayer();
            }
        });

        //handle push notification btn
        mBtnTxt = arguments.getString("push_notification_btn_txt");
        mBtnLink = arguments.getString("push_notification_btn_link");
        // A null text keeps the layout's default label.
        if (mBtnTxt != null) {
            mCloseBtn.setText(mBtnTxt);
        }
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first runs onDismiss, so the player is already released before the
                // link is handled.
                dismiss();
                if (mBtnLink != null) {
                    ThreeClicksHelper.handleLink(mNoteId, mBtnLink, mListener, activity);
                }
            }
        });
        customizeDialogWidth(activity);
    }

    public void pauseMediaPlayer() {
        // If the player is not playing (idle, preparing or completed), nothing changes: the
        // buttons and the flag stay as they are.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mPauseBtn.setVisibility(View.GONE);
            mPlayBtn.setVisibility(View.VISIBLE);
            mIsPlayerPaused = true;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Logs the close together with the open time, in seconds.
        EventLogger.noteDialogCloseEvent(mNoteId, mDialogOpenTimestamp);
        // A closed dialog plays no more: the seek bar updates end and the player is released.
        if (mHandler != null) {
            // A null token removes every pending callback, including the self-reposting position
            // refresh.
            mHandler.removeCallbacksAndMessages(null);
        }
        mMediaPlayer.release();
    }
}
