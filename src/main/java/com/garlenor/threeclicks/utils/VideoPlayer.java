/*
 * Wraps one MediaPlayer and registers itself as all five listeners. The constructor starts
 * asynchronous preparation, and each player event is forwarded to a VideoPlayerCallback. The
 * mPrepared flag is set in onPrepared and cleared on error, stop and destroy. It gates start,
 * pause, seekTo, duration and position, so calls made before preparation do nothing or return 0.
 * destroy releases the player and nulls it, after which isPrepared stays false.
 */
package com.garlenor.threeclicks.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Plays one video URL (a local path or a remote address) on a SurfaceHolder with MediaPlayer and
 * reports its state to a VideoPlayerCallback. Every call is safe after destroy().
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {
    private static final String TAG = VideoPlayer.class.getName();

    public interface VideoPlayerCallback {
        void onPlayerPrepared();

        void onPlayerCompletion();

        /**
         * @param bufferProgress the buffered part of the video in milliseconds
         */
        void onBufferUpdate(int bufferProgress);

        void onError();

        void setFitToFillAspectRatio(int videoWidth, int videoHeight);
    }

    private MediaPlayer mMediaPlayer;
    private VideoPlayerCallback mCallback;
    private boolean mPrepared;

    public VideoPlayer(String url, SurfaceHolder holder, VideoPlayerCallback callback) {
        mCallback = callback;
        mMediaPlayer = new MediaPlayer();
        // The listeners are registered before prepareAsync, so the prepared and error events have
        // a receiver as soon as they fire.
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            mMediaPlayer.setDisplay(holder);
            mMediaPlayer.setDataSource(url);
            // Returns at once. onPrepared later sets mPrepared and notifies the callback, and
            // until then control calls are ignored.
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "Cannot play " + url, e);
            // Reported later on the main thread, as MediaPlayer reports its own errors, once the
            // caller holds this player.
            new Handler(Looper.getMainLooper()).post(() -> onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        mCallback.onPlayerPrepared();
    }

    /**
     * A zero dimension, passed on as it comes, means no video or no size yet.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        mCallback.setFitToFillAspectRatio(width, height);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mCallback.onPlayerCompletion();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Converts the percentage to milliseconds. For example, 40 percent of a 150000 ms duration
        // gives 40 * 150000 / 100 = 60000. Before preparation getDuration is 0, so 0 is reported.
        mCallback.onBufferUpdate(percent * getDuration() / 100);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Player error " + what + ", " + extra);
        // Clearing the flag makes later control calls do nothing. Returning true tells MediaPlayer
        // the error was handled, so it does not also call onCompletion.
        mPrepared = false;
        mCallback.onError();
        return true;
    }

    /**
     * Returns the wrapped player directly, or null after destroy. Calls made on it bypass the
     * mPrepared checks.
     */
    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public boolean isPrepared() {
        // The null check runs first, so after destroy this returns false without reading the
        // released player.
        return mMediaPlayer != null && mPrepared;
    }

    public boolean isPlaying() {
        return isPrepared() && mMediaPlayer.isPlaying();
    }

    public void start() {
        if (isPrepared()) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        if (isPrepared()) {
            mMediaPlayer.pause();
        }
    }

    public void stop() {
        if (isPrepared()) {
            mMediaPlayer.stop();
            // A stopped MediaPlayer must be prepared again before it can play, so the flag is
            // cleared and start no longer acts.
            mPrepared = false;
        }
    }

    public void seekTo(int milliseconds) {
        if (isPrepared()) {
            mMediaPlayer.seekTo(milliseconds);
        }
    }

    public int getDuration() {
        return isPrepared() ? mMediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return isPrepared() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public void destroy() {
        if (mMediaPlayer != null) {
            // release frees the native player. The field is then nulled so that isPrepared, and
            // every control method guarded by it, stops using the player.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }
}
