/*
 * Handles FCM messages and token refreshes. A data message whose type is "update" sets a
 * preference flag asking for a later diff sync, then shows a notification built from the message's
 * title and body. Any other message is only logged. A refreshed token is stored in the "prefs"
 * file, and it is also sent to the server when an API token is stored there.
 */
package com.garlenor.threeclicks.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garlenor.threeclicks.utils.ThreeClicksHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class ThreeClicksFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = ThreeClicksFirebaseMessagingService.class.getName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "Message received");
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            Log.d(TAG, "Message data: " + data);

            // content update notification
            if (data.containsKey("type") && "update".equals(data.get("type"))) {

                // flag to start diff sync later
                SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
                // commit() writes synchronously, so the flag is on disk before the notification
                // appears and a tap that opens the app can see it.
                prefs.edit().putBoolean("start_diff_sync_from_push_notification", true).commit();

                PushNotificationData pushNotificationData = new PushNotificationData();
                pushNotificationData.setTitle(data.get("title"));
                // A missing "title" or "body" key yields null, which is passed to the builder as
                // is.
                pushNotificationData.setBody(data.get("body"));

                NotificationHandler notificationHandler = new NotificationHandler();
                // The channel is created on every message; for an existing id this leaves the
                // channel as it is.
                notificationHandler.createNotificationChannel(ThreeClicksFirebaseMessagingService.this);
                notificationHandler.showNotification(ThreeClicksFirebaseMessagingService.this, pushNotificationData);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d(TAG, "Refreshed FCM token");
        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Save the FCM token for later use
        prefs.edit().putString("fcm_token", token).commit();
        String apiToken = prefs.getString("api_token", "");
        // An empty or absent api_token means no login, and the new token is then only stored
        // locally.
        if (!"".equals(apiToken)) { // if user is logged in, send token to server
            ThreeClicksHelper.sendFCMTokenToServer(this, token, apiToken);
        }
    }
}
