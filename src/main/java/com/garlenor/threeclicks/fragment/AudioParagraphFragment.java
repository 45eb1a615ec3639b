/*
 * Plays one note's audio paragraph. It uses the copy DownloadManager finished saving under
 * external storage, or else streams from the remote address. The first press of play prepares the
 * player asynchronously, and later presses resume it; mIsPlayerPaused chooses between these two
 * paths. When preparation finishes, onPrepared wires up the seek bar, starts a once-a-second
 * progress update and begins playback. The play and pause buttons swap visibility to match the
 * state. Playback events go to EventLogger in whole seconds, and the host activity is told this
 * fragment's tag each time playback begins or resumes. The player is paused with the fragment and
 * released with its view.
 */
package com.garlenor.threeclicks.fragment;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.databinding.FragmentAudioParagraphBinding;
import com.garlenor.threeclicks.dialog.ParagraphInfoDialog;
import com.garlenor.threeclicks.utils.EventLogger;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import java.io.File;
import java.io.IOException;

public class AudioParagraphFragment extends FileDownloaderFragment {

    private static final String TAG = AudioParagraphFragment.class.getName();
    private MediaPlayer mMediaPlayer;
    private Handler mHandler;
    private FragmentAudioParagraphBinding mBinding;
    /**
     * This flag is true after a pause or after completion, and then play calls start() on the
     * already prepared player instead of setting a new data source. It starts false, so the first
     * press prepares the player.
     */
    private boolean mIsPlayerPaused;

    /**
     * This is the host activity, cast in onAttach. It is called with this fragment's tag whenever
     * a press of play goes ahead.
     */
    private MediaPlayerStartedListener mListener;

    public interface MediaPlayerStartedListener {

        void mediaPlayerStarted(String currentFragmentTag);
    }

    public static AudioParagraphFragment newInstance(Bundle arguments) {
        AudioParagraphFragment fragment = new AudioParagraphFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that does not implement the interface fails here at attach time, with a
            // message naming it, rather than later at mediaPlayerStarted.
            mListener = (MediaPlayerStartedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MediaPlayerStartedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_audio_paragraph, container, false);

        final Bundle arguments = getArguments();
        // mNoteId, mFileAddress and mDownloadId are inherited fields. They are all set before
        // setDownloadControls is called.
        mNoteId = arguments.getLong("note_id");
        String title = arguments.getString("title");

        boolean isTitleHidden = arguments.getBoolean("title_hidden");
        // check if header is hidden and configure paddings if needed
        if (isTitleHidden) {
            mBinding.paragraphHeader.setVisibility(View.GONE);
            View root = mBinding.getRoot();
            root.setPadding(0, 0, 0, 0);
            // With the header gone and the padding removed, the player layout itself takes the
            // rounded-corner background.
            mBinding.audioPlayerLyt.setBackgroundDrawable(getResources().getDrawable(R.drawable.audio_player_background_with_rounded_corners));
        } else {
            mBinding.paragraphHeader.setText(title);
        }

        mBinding.paragraphText.setText(arguments.getString("content_value"));

        mFileAddress = arguments.getString("audio_uri");
        mDownloadId = arguments.getLong("download_id");

        setDownloadControls(mBinding.downloadRemoveMediaFileBtn);

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The handler is created only once preparation succeeds, which is why
                // onDestroyView checks it for null.
                mHandler = new Handler();

                mBinding.audioSeekBar.setProgress(0);
                mBinding.audioProgressTxt.setText(ThreeClicksHelper.getTimeStringFromMillis(0));
                mBinding.audioLengthTxt.setText(ThreeClicksHelper.getTimeStringFromMillis(mMediaPlayer.getDuration()));
                // The seek bar's max and progress are in milliseconds, the same unit as
                // getCurrentPosition and seekTo, so a progress value maps directly to a playback
                // position.
                mBinding.audioSeekBar.setMax(mMediaPlayer.getDuration());

                mBinding.audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // Holds the position at the start of a drag, kept for the rewind event.
                    int rewindFrom;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // This fires both for user drags and for the timer's setProgress, so the
                        // time label follows either source.
                        mBinding.audioProgressTxt.setText(ThreeClicksHelper.getTimeStringFromMillis(progress));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        rewindFrom = seekBar.getProgress();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int rewindTo = mBinding.audioSeekBar.getProgress();
                        // The player seeks once, when the drag ends; the progress changes during
                        // the drag only update the label.
                        mMediaPlayer.seekTo(rewindTo);
                        Log.d(TAG, "rewindFrom: " + rewindFrom + ", rewindTo: " + rewindTo);
                        // Positions are logged in whole seconds. For example, a drag from 65400 ms
                        // to 12900 ms logs 65 and 12.
                        EventLogger.audioRewindEvent(mNoteId, rewindFrom / 1000, rewindTo / 1000);
                    }
                });

                // Reposts itself every second, also after pause or completion, until the view is
                // destroyed.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBinding.audioSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                        mHandler.postDelayed(this, 1000);
                    }
                });

                // Playback starts only after the seek bar and the timer are set up for the known
                // duration.
                mMediaPlayer.start();
                EventLogger.audioPlayEvent(mNoteId);
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After completion, the next press of play takes the resume branch. start() on a
                // completed player plays again from the beginning, with no second prepare.
                mBinding.pauseAudioBtn.setVisibility(View.GONE);
                mBinding.playAudioBtn.setVisibility(View.VISIBLE);
                mIsPlayerPaused = true;
            }
        });

        mBinding.paragraphHeader.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new ParagraphInfoDialog(getActivity(), arguments).show();
                return false;
            }
        });

        mBinding.playAudioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The expected local copy is the external storage root plus two folder strings,
                // with a file named after the note id with an .mp4 extension.
                String musicDirectoryPath = Environment.getExternalStorageDirectory()
                        + getActivity().getResources().getString(R.string.three_clicks_folder)
                        + getActivity().getResources().getString(R.string.media_folder);
                File file = new File(musicDirectoryPath, mNoteId + ".mp4");
                boolean isDownloaded = false;

                // The file counts as downloaded only if it exists and the DownloadManager row for
                // mDownloadId reports STATUS_SUCCESSFUL. A partial file or an unknown id leaves
                // isDownloaded false, and playback then streams.
                if (file.exists()) {
                    DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Query downloadQuery = new DownloadManager.Query();
                    downloadQuery.setFilterById(mDownloadId);
                    Cursor cursor = downloadManager.query(downloadQuery);

                    try {
                        if (cursor.moveToFirst()) {
                            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            isDownloaded = (downloadStatus == DownloadManager.STATUS_SUCCESSFUL);
                        }
                    } finally {
                        // The cursor is closed in finally so that it is released even if reading
                        // the status throws.
                        cursor.close();
                    }
                }

                // If media not downloaded and no Internet show error message, else start playing
                if (!ThreeClicksHelper.isNetworkConnectivity(getActivity()) && !isDownloaded) {
                    Toast.makeText(getActivity(), R.string.connection_error_description, Toast.LENGTH_SHORT).show();
                } else {
                    // resume playing if player is paused, else start playing
                    if (mIsPlayerPaused) {
                        // This is the resume path: the player is already prepared, so it simply
                        // continues from its current position.
                        mMediaPlayer.start();
                        EventLogger.audioUnpauseEvent(mNoteId, mMediaPlayer.getCurrentPosition() / 1000);
                    } else {
                        // The stream type is set on this first-play path, before the data source
                        // and prepareAsync.
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        try {
                            if (isDownloaded) { // play downloaded file
                                mMediaPlayer.setDataSource(file.getAbsolutePath());
                            } else { // start playing file from remote server
                                mMediaPlayer.setDataSource(mFileAddress);
                            }

                            // prepareAsync returns at once and playback begins later in
                            // onPrepared, while the buttons below already switch to pause.
                            mMediaPlayer.prepareAsync();

                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), R.string.file_opening_error, Toast.LENGTH_SHORT).show();
                            // Returning here skips the listener call and the button swap, so the
                            // play button stays visible after a failed open.
                            return;
                        }
                    }

                    // This is reached on both resume and first play, so the activity hears about
                    // every start.
                    mListener.mediaPlayerStarted(getTag());
                    mBinding.playAudioBtn.setVisibility(View.GONE);
                    mBinding.pauseAudioBtn.setVisibility(View.VISIBLE);
                    mIsPlayerPaused = false;
                }
            }
        });

        mBinding.pauseAudioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is logged before pausing, in whole seconds.
                EventLogger.audioPauseEvent(mNoteId, mMediaPlayer.getCurrentPosition() / 1000);
                pauseMediaPlayer();
            }
        });

        return mBinding.getRoot();
    }

    public void pauseMediaPlayer() {
        // The isPlaying guard makes this a no-op when the player is idle, preparing or already
        // paused. That lets onPause call it in any state without changing the buttons or the flag.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mBinding.pauseAudioBtn.setVisibility(View.GONE);
            mBinding.playAudioBtn.setVisibility(View.VISIBLE);
            mIsPlayerPaused = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses playback, and the paused flag lets a later press resume it.
        pauseMediaPlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player belongs to this view: its seek bar updates end and it is released, so a
        // preparation still running reports to no one.
        if (mHandler != null) {
            // A null token removes every pending callback and message, including the progress
            // runnable that reposts itself.
            mHandler.removeCallbacksAndMessages(null);
        }
        mMediaPlayer.release();
    }
}
