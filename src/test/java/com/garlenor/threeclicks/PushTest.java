/*
 * Drives the Firebase messaging service directly. Only a message of type update raises a
 * notification, sets the push flag for a diff sync and broadcasts a launcher badge count; the
 * other type tried leaves all of these untouched. A new token is stored and sent to the backend
 * for the logged-in user. message builds a data-only RemoteMessage with a fixed title and body,
 * which the notification checks read back.
 */
package com.garlenor.threeclicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.garlenor.threeclicks.activity.SplashScreenActivity;
import com.garlenor.threeclicks.fcm.ThreeClicksFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends BackendTestBase {

    private static RemoteMessage message(String type) {
        return new RemoteMessage.Builder("id@gcm.googleapis.com")
                .addData("type", type).addData("title", "T").addData("body", "B").build();
    }

    @Test
    public void updateMessageRaisesTheNotificationAndOtherTypesAreDropped() {
        Application app = RuntimeEnvironment.getApplication();
        // a launcher that takes badge counts
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        // Registering a resolver for the badge action gives the badge update a handler on the
        // device.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"), launcher);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        ThreeClicksFirebaseMessagingService service = Robolectric.setupService(ThreeClicksFirebaseMessagingService.class);

        // A type other than update is sent first, so the empty-state checks run before anything is
        // posted.
        service.onMessageReceived(message("news"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertFalse(prefs().getBoolean("start_diff_sync_from_push_notification", false));

        service.onMessageReceived(message("update"));
        assertTrue(prefs().getBoolean("start_diff_sync_from_push_notification", false));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's channel must exist in the NotificationManager, not just be named.
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        assertEquals("T", shadowOf(notification).getContentTitle());
        assertEquals("B", shadowOf(notification).getContentText());
        // Tapping must open SplashScreenActivity carrying the message type. FLAG_UPDATE_CURRENT
        // lets a later pending intent replace the extras of an earlier one.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("update", tap.getStringExtra("type"));
        assertEquals(PendingIntent.FLAG_UPDATE_CURRENT, shadowOf(notification.contentIntent).getFlags());
        // One update message must broadcast a badge count of 1.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(badge -> badge.getIntExtra("badge_count", 0) == 1));
    }

    @Test
    public void newTokenIsStoredAndSentWhenLoggedIn() {
        prefs().edit().putString("api_token", "jan-preset-token").commit();
        // A stored api token makes the service treat the user as logged in. The token is saved at
        // once but reaches the server later, hence the wait.
        Robolectric.setupService(ThreeClicksFirebaseMessagingService.class).onNewToken("fcm-2");
        assertEquals("fcm-2", prefs().getString("fcm_token", ""));
        pumpUntil(() -> "fcm-2".equals(server.fcmTokensByUser().get("jan")));
    }
}
