/*
 * Plays a video from a URL passed in the launching intent on a SurfaceView, with overlay controls
 * for play/pause, five-second skips and a seek bar, and logs page, notebook and video events.
 * Playback is driven by VideoPlayer callbacks: surfaceCreated builds the player, onPlayerPrepared
 * sizes the seek bar and starts play, and completion or error reset the controls. Two handlers
 * share the UI state: one reposts a runnable each second to copy the player position into the seek
 * bar and time label, and the other hides the controls three seconds after the last interaction.
 * The seek bar counts whole seconds while the player works in milliseconds, and MULTIPLIER
 * converts between them.
 */
package com.garlenor.threeclicks.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.utils.EventLogger;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;
import com.garlenor.threeclicks.utils.TimerUtils;
import com.garlenor.threeclicks.utils.VideoPlayer;

public class VideoPlayerActivity extends ThreeClicksBaseActivity implements SurfaceHolder.Callback, VideoPlayer.VideoPlayerCallback {
    private static final String TAG = VideoPlayerActivity.class.getName();
    private ViewGroup rootView;
    private View videoControllerFrame;
    private SurfaceView videoFrame;
    private boolean isControllerVisible = true;
    private VideoPlayer videoPlayer;
    /**
     * Converts between player milliseconds and seek bar seconds; for example, a 125000 ms duration
     * gives a seek bar max of 125.
     */
    private final static int MULTIPLIER = 1000;
    /**
     * Measured in seek bar units, so each skip moves five seconds.
     */
    private final static int FAST_FORWARD_REWIND_STEP = 5;
    /**
     * Delay in milliseconds before the controls hide after the last interaction.
     */
    private final static int CONTROLLER_VISIBILITY_TIME = 3000;
    private String mVideoAddress;
    private TextView duration;
    private TextView actualTime;
    private ImageView playPauseButton;
    private SeekBar progressBar;
    private Handler timerHandler = new Handler();

    private long mNotebookId;
    private long mParentId;

    private long noteId;
    /**
     * Seconds since the epoch at the most recent start or resume; every watch event measures its
     * interval from this value.
     */
    private long startVideoTimeStamp;

    /**
     * Set only when both ids are non-zero, the same condition onPause uses before logging close
     * events with it.
     */
    private long mPageOpenTimestamp;
    /**
     * Reposts itself every second until stopTimer removes it; startTimer posts it with no delay,
     * so the labels update as soon as play begins.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            runPlayerProgress();
            if (timerHandler != null) {
                timerHandler.postDelayed(this, 1000); //Every 1000 ms aka 1 seconds
            }
        }
    };

    private Handler controllerVisibilityHandler = new Handler();
    /**
     * Runs once per countdown; startCountAutoHideController posts it again for each new
     * interaction.
     */
    private Runnable controllerVisibilityRunnable = new Runnable() {
        @Override
        public void run() {
            hideControllerAutomaticallyAfterTimePassed();
            controllerVisibilityHandler.removeCallbacks(this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player2);
        actualTime = (TextView) findViewById(R.id.actual_time);
        duration = (TextView) findViewById(R.id.duration_time);
        videoFrame = (SurfaceView) findViewById(R.id.video_frame);
        videoFrame.getHolder().addCallback(this);
        videoFrame.setOnClickListener(v-> onVideoClicked());
        Intent intent = getIntent();
        // Missing id extras default to 0, which onResume and onPause treat as nothing to log.
        mVideoAddress = intent.getStringExtra("video_url");
        mParentId = intent.getLongExtra("parent_id", 0);
        mNotebookId = intent.getLongExtra("notebook_id", 0);
        noteId = intent.getLongExtra("note_id", 0L);
        rootView = (ViewGroup) findViewById(R.id.root_view);
        videoControllerFrame = findViewById(R.id.video_controller_frame);
        ImageView fastRewindButton = (ImageView) findViewById(R.id.fast_rewind_button);
        fastRewindButton.setOnClickListener(view -> onFastRewindClicked());
        ImageView fastForwardButton = (ImageView) findViewById(R.id.fast_forward_button);
        fastForwardButton.setOnClickListener(view -> onFastForwardClicked());
        playPauseButton = (ImageView) findViewById(R.id.play_pause_button);
        playPauseButton.setOnClickListener(view -> startPausePlayer(true));
        progressBar = (SeekBar) findViewById(R.id.progress_bar);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The per-second timer also calls setProgress, which fires this listener; without
                // the fromUser check each tick would seek the player to its own position. A drag
                // to 42 seeks to 42000 ms.
                if (fromUser) {
                    videoPlayer.seekTo(progress * MULTIPLIER);
                    actualTime.setText(TimerUtils.getTimeDifferenceWithoutLeadingZeros(progress * MULTIPLIER));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The countdown is paused while dragging so the controls cannot vanish mid-drag,
                // and it restarts on release.
                stopCountAutoHideController();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startCountAutoHideController();
            }
        });

        // isControllerVisible starts true, so the first countdown starts with the activity.
        startCountAutoHideController();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The player is built in surfaceCreated.
        MediaPlayer mp = videoPlayer == null ? null : videoPlayer.getMediaPlayer();
        // videoPlayer is null until the first surface exists.
        if (mp != null) {
            setFitToFillAspectRatio(mp.getVideoWidth(), mp.getVideoHeight());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mParentId != 0 && mNotebookId != 0) {

            //We record the fact that user saw this page
            EventLogger.pageOpenEvent(mParentId);

            //We record the fact that user saw this notebook
            EventLogger.notebookOpenEvent(mNotebookId);

            // Stored in seconds, the same unit as startVideoTimeStamp.
            mPageOpenTimestamp = System.currentTimeMillis() / 1000;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mParentId != 0 && mNotebookId != 0) {
            //we record time spent on the page
            EventLogger.pageCloseEvent(mParentId, mPageOpenTimestamp);
            //we record time spent on the notebook
            EventLogger.notebookCloseEvent(mNotebookId, mPageOpenTimestamp);
        }

        // Only a playing video has an open watch interval; a paused one was already logged in
        // startPausePlayer.
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            //we record the fact that user stopped the video
            EventLogger.videoStopEvent(noteId);

            //we record video watch time, time since start play, or resume play
            EventLogger.videoWatchEvent(noteId, startVideoTimeStamp);
        }

        // Events are sent before the player is released.
        sendEventsToServer();

        // The player is destroyed on every pause, and its timer stopped. Because surfaceCreated
        // builds a new one when the surface comes back, playback, and the timer with it, starts
        // from the beginning after resume.
        releaseMediaPlayer();
        stopTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
        stopTimer();
        stopCountAutoHideController();
    }

    private void releaseMediaPlayer() {
        // the player exists only once the surface has been created
        if (videoPlayer != null) {
            videoPlayer.destroy();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Each new surface replaces the player with a fresh instance that reports back through
        // this activity's callbacks.
        videoPlayer = new VideoPlayer(mVideoAddress, surfaceHolder, this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void onPlayerPrepared() {
        // Sets the seek bar max before playback starts, so the timer's first setProgress is
        // measured against the real length.
        initializeFields(videoPlayer.getDuration());
        // Passing false logs this automatic start as a play event rather than an unpause.
        startPausePlayer(false);
    }

    @Override
    public void onPlayerCompletion() {
        if (videoPlayer != null) {
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow));
            stopTimer();
            // The per-second timer may have last updated up to a second before the end, so the bar
            // is snapped to its max.
            progressBar.setProgress(progressBar.getMax());
            actualTime.setText(TimerUtils.getTimeDifferenceWithoutLeadingZeros(videoPlayer.getDuration()));

            //we record the fact that the player has stopped (due to completion)
            EventLogger.videoStopEvent(noteId);

            //we record video watch time, time since start play, or resume play
            EventLogger.videoWatchEvent(noteId, startVideoTimeStamp);

            sendEventsToServer();
        }
    }

    @Override
    public void onBufferUpdate(int bufferProgress) {
        Log.d(TAG, "bufferProgress seconds: " + bufferProgress / MULTIPLIER);
        // Scaled by MULTIPLIER like positions, so the buffered mark lines up with the seek bar's
        // seconds.
        progressBar.setSecondaryProgress(bufferProgress / MULTIPLIER);
    }

    @Override
    public void onError() {
        hideVideoController();
        stopPlayer();
        videoPlayer.destroy();
        // The dialog cannot be cancelled, so the only way out is OK, which finishes the activity.
        AlertDialog alertDialog = new AlertDialog.Builder(VideoPlayerActivity.this)
                .setMessage(R.string.video_play_error)
                .setPositiveButton(R.string.alert_OK, (dialog, which) -> finish())
                .setCancelable(false)
                .create();
        alertDialog.show();
    }

    @Override
    public void setFitToFillAspectRatio(int videoWidth, int videoHeight) {
        fitToFillAspectRatio(videoWidth, videoHeight);
    }

    private void fitToFillAspectRatio(int videoWidth, int videoHeight) {
        // A video still loading, or one with no picture, has no size to fit yet.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        // Get the width of the screen
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // Get the SurfaceView layout parameters
        ViewGroup.LayoutParams lp = videoFrame.getLayoutParams();
        // A landscape video fills the screen width: a 1920x1080 video on a 1080-pixel-wide screen
        // gets height 1080*1080/1920 = 607.
        if (videoWidth > videoHeight) {
            // Set the width of the SurfaceView to the width of the screen
            lp.width = screenWidth;
            // Multiplying before dividing keeps precision in integer math.
            lp.height = screenWidth * videoHeight / videoWidth;
        } else {
            // A portrait or square video fills the screen height: a 720x1280 video on a
            // 1920-pixel-tall screen gets width 1920*720/1280 = 1080.
            lp.width = screenHeight * videoWidth / videoHeight;
            lp.height = screenHeight;
        }
        videoFrame.setLayoutParams(lp);
    }

    private void initializeFields(int durationTime) {
        duration.setText(TimerUtils.getTimeDifferenceWithoutLeadingZeros(durationTime));
        // Integer division truncates, so a 125600 ms video gives a max of 125 and its last
        // fraction of a second has no step of its own.
        progressBar.setMax(durationTime / MULTIPLIER);
        actualTime.setText(TimerUtils.getTimeDifferenceWithoutLeadingZeros(0));
    }

    private void runPlayerProgress() {
        runOnUiThread(() -> setCurrentPlayerPosition());
    }

    private void setCurrentPlayerPosition() {
        // Truncated to whole seconds for the seek bar, while the label gets the full millisecond
        // position.
        int currentPositionInSeconds = videoPlayer.getCurrentPosition() / MULTIPLIER;
        actualTime.setText(TimerUtils.getTimeDifferenceWithoutLeadingZeros(videoPlayer.getCurrentPosition()));
        progressBar.setProgress(currentPositionInSeconds);
    }

    public void startTimer() {
        timerHandler.postDelayed(timerRunnable, 0);
    }

    public void stopTimer() {
        timerHandler.removeCallbacks(timerRunnable);
    }

    /**
     * isStartPause is true for the button, so resuming logs an unpause, and false from
     * onPlayerPrepared, which logs a play. Before the player is prepared the player is left alone,
     * but events are still sent and the hide countdown restarted.
     */
    public void startPausePlayer(boolean isStartPause) {
        if (videoPlayer != null && videoPlayer.isPrepared()) {

            if (videoPlayer.isPlaying()) {
                // Pausing closes the watch interval opened at the last start, logging it from
                // startVideoTimeStamp.
                videoPlayer.pause();

                playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow));
                stopTimer();

                //we record the fact that user paused the video
                EventLogger.videoPauseEvent(noteId);

                //we record video watch time, time since start play, or resume play
                EventLogger.videoWatchEvent(noteId, startVideoTimeStamp);

            } else {
                videoPlayer.start();

                playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause));
                startTimer();

                //we record the time the user started watch timer, this will help calc total watch time to server
                startVideoTimeStamp = System.currentTimeMillis() / 1000;

                if (isStartPause) {
                    EventLogger.videoUnpauseEvent(noteId);
                } else {
                    EventLogger.videoPlayEvent(noteId);
                }
            }
        }

        sendEventsToServer();

        startCountAutoHideController();
    }

    /**
     * Resets the controls to zero as well as stopping the player; onError calls it before
     * destroying the player.
     */
    public void stopPlayer() {
        if (videoPlayer != null) {
            videoPlayer.stop();
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow));
            stopTimer();
            progressBar.setProgress(0);
            actualTime.setText(TimerUtils.getTimeDifferenceWithoutLeadingZeros(0));
        }
    }

    public void onFastRewindClicked() {
        // Reads the position from the seek bar rather than the player, so the skip starts from the
        // last one-second tick.
        int currentPosition = progressBar.getProgress();
        // Clamped at zero: from progress 3 a rewind goes to 0, not -2.
        if (currentPosition - FAST_FORWARD_REWIND_STEP < 0) {
            currentPosition = 0;
        } else currentPosition = currentPosition - FAST_FORWARD_REWIND_STEP;
        progressBar.setProgress(currentPosition);
        videoPlayer.seekTo(currentPosition * MULTIPLIER);
        actualTime.setText(TimerUtils.getTimeDifferenceWithoutLeadingZeros(currentPosition * MULTIPLIER));
        startCountAutoHideController();
    }

    public void onFastForwardClicked() {
        int currentPosition = progressBar.getProgress();
        // Clamped at the max: from 122 of 125 a skip goes to 125, not 127.
        if (currentPosition + FAST_FORWARD_REWIND_STEP > progressBar.getMax()) {
            currentPosition = progressBar.getMax();
        } else currentPosition = currentPosition + FAST_FORWARD_REWIND_STEP;
        progressBar.setProgress(currentPosition);
        videoPlayer.seekTo(currentPosition * MULTIPLIER);
        actualTime.setText(TimerUtils.getTimeDifferenceWithoutLeadingZeros(currentPosition * MULTIPLIER));
        startCountAutoHideController();
    }

    private void onVideoClicked() {
        // Hiding by tap cancels the countdown; showing by tap starts a new one.
        if (isControllerVisible) {
            hideVideoController();
            stopCountAutoHideController();
        } else {
            showVideoController();
            startCountAutoHideController();
        }
    }

    private void startCountAutoHideController() {
        // Removing first means repeated interactions restart the three seconds instead of stacking
        // several hides.
        controllerVisibilityHandler.removeCallbacks(controllerVisibilityRunnable);
        if (controllerVisibilityHandler != null) {
            controllerVisibilityHandler.postDelayed(controllerVisibilityRunnable, CONTROLLER_VISIBILITY_TIME);
        }
    }

    private void stopCountAutoHideController() {
        controllerVisibilityHandler.removeCallbacks(controllerVisibilityRunnable);
    }

    private void hideControllerAutomaticallyAfterTimePassed() {
        runOnUiThread(()-> hideVideoController());
    }

    public void showVideoController() {
        // The flag check skips a repeat transition and keeps isControllerVisible in step with the
        // view.
        if (isControllerVisible) return;
        Fade fade = new Fade(Fade.IN);
        // The delayed transition must begin before the visibility change so that change is
        // animated as a fade.
        TransitionManager.beginDelayedTransition(rootView, fade);
        videoControllerFrame.setVisibility(View.VISIBLE);
        isControllerVisible = true;
    }

    public void hideVideoController() {
        if (!isControllerVisible) return;
        Fade fade = new Fade(Fade.OUT);
        TransitionManager.beginDelayedTransition(rootView, fade);
        videoControllerFrame.setVisibility(View.GONE);
        isControllerVisible = false;
    }

    private void sendEventsToServer() {
        // With no connectivity the send is skipped.
        if (ThreeClicksHelper.isNetworkConnectivity(this)) {
            EventLogger.sendEvents(this);
        }
    }
}
