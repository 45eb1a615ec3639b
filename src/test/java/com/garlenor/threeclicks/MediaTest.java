/*
 * Exercises audio and video playback against Robolectric's shadow media player and the test
 * backend's media URLs. The shadow player only plays sources registered with a duration, or with
 * an exception for the failing case. Tests register those sources, drive the UI with clicks, and
 * advance the main looper so that preparation, timers and listeners run. They then assert on
 * button visibility, player state, recorded or sent events, download manager requests and dialogs.
 * Private players are read by reflection so the tests can check that each one is released when its
 * page, fragment or dialog goes away.
 */
package com.garlenor.threeclicks;

import static com.garlenor.threeclicks.ParagraphTest.buildPage;
import static com.garlenor.threeclicks.ParagraphTest.openPage;
import static com.garlenor.threeclicks.ParagraphTest.paragraph;
import static com.garlenor.threeclicks.ParagraphTest.pumpPicasso;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garlenor.threeclicks.activity.MainActivity;
import com.garlenor.threeclicks.activity.VideoPlayerActivity;
import com.garlenor.threeclicks.daogenerator.model.Event;
import com.garlenor.threeclicks.utils.VideoPlayer;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

public class MediaTest extends BackendTestBase {

    /**
     * Registers the source with a 20000 ms duration and no preparation delay, so prepare completes
     * on the next looper pass.
     */
    private static void playable(String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    @Test
    public void audioPlaysPausesSeeksStopsWhenLeftAndDownloads() throws Exception {
        logInAndSync();
        playable("http://localhost:18765/media/audio.mp3");
        MainActivity main = openPage(2, 1);
        // Note 13 is the audio paragraph; the same id is used to load its download id below.
        View audio = paragraph(main, 13);
        View play = audio.findViewById(R.id.play_audio_btn);
        View pause = audio.findViewById(R.id.pause_audio_btn);

        play.performClick();
        // Runs the queued preparation so the player is started before the pause button is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(1, countEvents("audio_play"));
        SeekBar seek = audio.findViewById(R.id.audio_seek_bar);
        // The seek bar's maximum is the media duration in milliseconds.
        assertEquals(20000, seek.getMax());
        seek.setProgress(5000);
        // setProgress alone does not count as a user seek, so the test calls the listener's
        // stop-tracking callback itself. That callback records the rewind event.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(1, countEvents("audio_rewind"));
        pause.performClick();
        assertEquals(1, countEvents("audio_pause"));
        play.performClick();
        assertEquals(1, countEvents("audio_unpause"));

        // Moving to another note stops playback, so the audio view shows its play button again.
        main.onNoteSelected(3, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, play.getVisibility());

        // The permission is granted first so that the download icon can start a download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        audio.findViewById(R.id.file_download_icon).performClick();
        // The download id is stored on the note, which links the paragraph to its download manager
        // request.
        Long downloadId = ThreeClicksApp.getDaoSession().getNoteDao().load(13L).getDownload_id();
        DownloadManager downloads = (DownloadManager) main.getSystemService(DownloadManager.class);
        DownloadManager.Request request = shadowOf(downloads).getRequest(downloadId);
        assertEquals("http://localhost:18765/media/audio.mp3", shadowOf(request).getUri().toString());

        // a download that fails half way gives the download button back
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(request).setTotalSize(100);
        shadowOf(request).setBytesSoFar(50);
        // Reopening the page reads the download's status. While the download is running, the icon
        // stays disabled.
        View downloading = paragraph(openPage(2, 1), 13).findViewById(R.id.file_download_icon);
        assertFalse(downloading.isEnabled());
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        pumpUntil(downloading::isEnabled);

        // once downloaded, the file is played
        File file = new File(shadowOf(request).getDestination().getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Clears every registered source and then registers only the local path, so playing
        // succeeds only from the downloaded file. The second play brings the count to 2.
        ShadowMediaPlayer.resetStaticState();
        playable(file.getAbsolutePath());
        View downloaded = paragraph(openPage(2, 1), 13);
        downloaded.findViewById(R.id.play_audio_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, downloaded.findViewById(R.id.pause_audio_btn).getVisibility());
        assertEquals(2, countEvents("audio_play"));
    }

    @Test
    public void audioLeftWhilePlayingOrLoadingIsReleased() throws Exception {
        logInAndSync();
        // A 1000 ms preparation delay lets the loop leave the page both after playback began (2000
        // ms) and while the player was still preparing (0 ms).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:18765/media/audio.mp3"),
                new ShadowMediaPlayer.MediaInfo(20000, 1000));
        for (long playFor : new long[]{2000, 0}) {
            ActivityController<MainActivity> page = buildPage(2, 1);
            Fragment audio = page.get().getFragmentManager().findFragmentByTag("13");
            audio.getView().findViewById(R.id.play_audio_btn).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(playFor));
            // Reads the fragment's private player by reflection before the page is destroyed.
            MediaPlayer player = ReflectionHelpers.getField(audio, "mMediaPlayer");
            page.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // After three seconds the player must be released in both cases.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void audioOfANewsDialogEndsWithTheDialog() {
        logInAndSync();
        playable("http://localhost:18765/media/audio.mp3");
        // Shows note 13 as a news dialog; the dialog owns its own player field.
        Dialog dialog = showNewsNote(13);
        dialog.findViewById(R.id.play_audio_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MediaPlayer player = ReflectionHelpers.getField(dialog, "mMediaPlayer");
        assertTrue(player.isPlaying());
        dialog.findViewById(R.id.dialog_note_close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // the time the dialog was open, in seconds
        assertTrue(ThreeClicksApp.getDaoSession().getEventDao().loadAll().stream().map(Event::getData)
                .anyMatch(d -> d.contains("\"popup_close\"") && d.matches(".*\"use_time\":[0-9][,}].*")));
    }

    @Test
    public void videoPlayerPlaysPausesSkipsAndSendsItsEvents() throws Exception {
        logInAndSync();
        playable("http://localhost:18765/media/video.mp4");
        // as if the thumbnail's download had failed during the sync
        File thumbnail = RuntimeEnvironment.getApplication().getFileStreamPath("12_thumbnail");
        pumpUntil(thumbnail::exists);
        thumbnail.delete();
        ActivityController<MainActivity> page = buildPage(2, 1);
        MainActivity main = page.get();
        paragraph(main, 12).findViewById(R.id.play_video_btn).performClick();
        // The play button starts the player activity and passes the media URL as the video_url
        // extra.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("http://localhost:18765/media/video.mp4", open.getStringExtra("video_url"));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup().get();
        SurfaceView frame = player.findViewById(R.id.video_frame);
        // Robolectric creates no real surface, so the test calls the surface callback itself to
        // start preparation.
        player.surfaceCreated(frame.getHolder());
        pumpUntil(() -> sent("video_play") && sent("video_open"));

        SeekBar progress = player.findViewById(R.id.progress_bar);
        // The bar counts seconds, so the 20000 ms media gives a maximum of 20.
        assertEquals(20, progress.getMax());
        player.findViewById(R.id.fast_forward_button).performClick();
        player.findViewById(R.id.fast_forward_button).performClick();
        player.findViewById(R.id.fast_rewind_button).performClick();
        // The assertions expect each skip to move 5 units: 0 + 5 + 5 - 5 = 5 on the bar. After the
        // looper runs, that is 5000 ms in the player.
        assertEquals(5, progress.getProgress());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, mediaPlayer(player).getCurrentPosition());

        player.findViewById(R.id.play_pause_button).performClick();
        assertFalse(mediaPlayer(player).isPlaying());
        pumpUntil(() -> sent("video_pause"));
        // The pause event is expected to leave the local event store once the server has received
        // it.
        pumpUntil(() -> countEvents("video_pause") == 0);

        // A player error shows the video error message in a dialog.
        shadowOf(mediaPlayer(player)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(player.getString(R.string.video_play_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // recreated with Picasso's cache cold, the page still shows the thumbnail from the server
        pumpPicasso(paragraph(main, 12).findViewById(R.id.video_thumbnail));
        // Drops the thumbnail from Picasso's memory cache. With the local file gone, the recreated
        // page can only show the thumbnail by loading it from the server again.
        Picasso.with(main).invalidate("http://localhost:18765/media/video-thumbnail.png");
        page.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pumpPicasso(paragraph(page.get(), 12).findViewById(R.id.video_thumbnail));
    }

    @Test
    public void videoPlayerBearsARotationAndStopsItsTimerWhenPaused() {
        playable("http://localhost:18765/media/video.mp4");
        // No login is needed here; the activity only plays the URL it is given.
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("video_url", "http://localhost:18765/media/video.mp4")).setup();
        VideoPlayerActivity player = controller.get();
        Configuration landscape = new Configuration(player.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // before the surface exists, then while the video still loads
        controller.configurationChange(landscape);
        player.surfaceCreated(((SurfaceView) player.findViewById(R.id.video_frame)).getHolder());
        controller.configurationChange(player.getResources().getConfiguration());

        SeekBar progress = player.findViewById(R.id.progress_bar);
        // A maximum above zero shows that the video was prepared.
        pumpUntil(() -> progress.getMax() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int played = progress.getProgress();
        assertTrue(played > 0);
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After pausing, three more seconds must not move the bar, so the progress timer has
        // stopped.
        assertEquals(played, progress.getProgress());
    }

    @Test
    public void videoThePlayerRefusesShowsTheErrorAndClosesOnOk() {
        // Makes setting this source throw, so preparation fails at once.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/missing/video.mp4"), new IOException("unreadable"));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("video_url", "/missing/video.mp4")).setup().get();
        player.surfaceCreated(((SurfaceView) player.findViewById(R.id.video_frame)).getHolder());
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(player.getString(R.string.video_play_error),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // Pressing OK on the error dialog finishes the player activity.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    /**
     * Looks at the events the server received, not at the local store, matching on the event_name
     * field.
     */
    private boolean sent(String event) {
        return server.events().stream().anyMatch(e -> event.equals(e.get("event_name").asText()));
    }

    /**
     * The activity keeps its player in a private field, so the test reads it by reflection to
     * reach the MediaPlayer inside.
     */
    private static MediaPlayer mediaPlayer(VideoPlayerActivity activity) throws Exception {
        Field field = VideoPlayerActivity.class.getDeclaredField("videoPlayer");
        field.setAccessible(true);
        return ((VideoPlayer) field.get(activity)).getMediaPlayer();
    }
}
