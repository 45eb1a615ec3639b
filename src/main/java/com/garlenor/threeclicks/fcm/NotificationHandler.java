/*
 * Turns a push payload into a system notification that opens the splash screen with an "update"
 * extra, and sets the launcher badge. Callers create the channel first, then call
 * showNotification. That method builds the notification, applies the badge and posts it under a
 * fixed id. Because the id never changes, a new notification replaces the previous one rather than
 * stacking beside it.
 */
package com.garlenor.threeclicks.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.activity.SplashScreenActivity;

import me.leolin.shortcutbadger.ShortcutBadger;

class NotificationHandler {

    /**
     * Channel creation and the builder both use this id. On Android 8.0 and later they must match,
     * or the notification is posted to a channel that does not exist and is not shown.
     */
    private static final String NOTIFICATIONS_CHANNEL_ID = "com.garlenor.psoriasisbox_notifications";
    private static final int NOTIFICATION_ID = 1;
    /**
     * The badge is set to this fixed count, not incremented, so several pushes in a row still show
     * 1.
     */
    private static final int BADGE_COUNT = 1;

    void createNotificationChannel(@NonNull Context context) {
        // Channels exist only from API 26. On older versions the builder ignores the channel id.
        // Creating a channel whose id already exists does not add a second one, so calling this
        // before every notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Object systemService = context.getSystemService(Context.NOTIFICATION_SERVICE);
            // instanceof is false for a null service, so a missing manager quietly skips channel
            // creation.
            if (systemService instanceof NotificationManager) {
                NotificationManager notificationManager = (NotificationManager) systemService;
                NotificationChannel notificationChannel = new NotificationChannel(
                        NOTIFICATIONS_CHANNEL_ID,
                        context.getString(R.string.notification_channel_name),
                        NotificationManager.IMPORTANCE_HIGH);

                notificationManager.createNotificationChannel(notificationChannel);

            }
        }
    }

    void showNotification(@NonNull Context context, @NonNull PushNotificationData pushNotificationData) {
        Notification notification = createNotificationBuilder(context, pushNotificationData).build();

        // The badge is applied before posting because one branch of showBadge hands this same
        // notification object to ShortcutBadger.
        showBadge(context, notification);
        showNotification(context, notification);
    }

    @NonNull
    private NotificationCompat.Builder createNotificationBuilder(@NonNull Context context, @NonNull PushNotificationData pushNotificationData) {
        return new NotificationCompat.Builder(context, NOTIFICATIONS_CHANNEL_ID)
                .setColor(ContextCompat.getColor(context, R.color.three_clicks_theme_color))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(pushNotificationData.getTitle())
                .setContentText(pushNotificationData.getBody())
                .setContentIntent(createPendingIntent(context))
                .setAutoCancel(true);
    }

    @NonNull
    private PendingIntent createPendingIntent(@NonNull Context context) {
        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.putExtra("type", "update");
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, and each call refreshes its extras.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showNotification(Context context, Notification notification) {
        Object systemService = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (systemService instanceof NotificationManager) {
            ((NotificationManager) systemService).notify(NOTIFICATION_ID, notification);
        }
    }

    private void showBadge(@NonNull Context context, Notification notification) {
        // Xiaomi launchers take the badge count from the notification itself
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            ShortcutBadger.applyNotification(context, notification, BADGE_COUNT);
        } else {
            ShortcutBadger.applyCount(context, BADGE_COUNT);
        }
    }
}
