/*
 * Checks event upload through the video player. After a full sync the test plays the video
 * paragraph of page 2 and pauses the player, which uploads the stored events. It then checks
 * either that the events reach the server and leave the local table, or, with the server stopped,
 * that a log_sending_failed event is stored.
 */
package com.garlenor.threeclicks;

import static com.garlenor.threeclicks.ParagraphTest.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.garlenor.threeclicks.activity.MainActivity;
import com.garlenor.threeclicks.activity.VideoPlayerActivity;
import com.garlenor.threeclicks.daogenerator.model.EventDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The events are uploaded by the video player, the only caller of EventLogger.sendEvents. */
public class EventUploadTest extends BackendTestBase {

    private final EventDao events = ThreeClicksApp.getDaoSession().getEventDao();

    /** Plays the video paragraph of page 2 (Basics). */
    private static ActivityController<VideoPlayerActivity> playVideo() {
        logInAndSync();
        MainActivity page = openPage(2, 1);
        page.getFragmentManager().findFragmentByTag("12").getView().findViewById(R.id.play_video_btn).performClick();
        // The play button only queues a VideoPlayerActivity start; the test builds that activity
        // from the queued intent, as the host would.
        return Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(page).getNextStartedActivity()).setup();
    }

    @Test
    public void storedEventsAreUploadedThenDeleted() {
        ActivityController<VideoPlayerActivity> video = playVideo();
        video.pause();
        // The number of stored events before the upload, compared below with what the server
        // received once the table is empty.
        long stored = events.count();
        pumpUntil(() -> events.count() == 0);

        assertEquals(stored, server.events().size());
        assertTrue(server.events().stream().anyMatch(e -> "video_open".equals(e.path("event_name").asText())
                && e.path("object_id").asLong() == 12));
    }

    @Test
    public void failedUploadStoresLogSendingFailed() {
        ActivityController<VideoPlayerActivity> video = playVideo();
        // With the server stopped, the upload on pause fails, and the app records the failure as a
        // new event.
        server.stop();
        video.pause();
        pumpUntil(() -> events.loadAll().stream().anyMatch(e -> e.getData().contains("\"log_sending_failed\"")));
    }
}
