/*
 * Checks that the splash screen stores the backend's English app data in shared preferences and,
 * after its delay, starts the login screen with the deep link's e-mail and object id as extras.
 */
package com.garlenor.threeclicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.garlenor.threeclicks.activity.LoginActivity;
import com.garlenor.threeclicks.activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SplashTest extends BackendTestBase {

    @Test
    public void splashStoresTheAppDataAndHandsADeepLinkOnToLogin() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("threeclicks://open?email=jan@example.com&objectID=16"));
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, link).setup().get();
        // The condition given to pumpUntil is that app_data_help has been written; the phone and
        // share subject are then compared with the "en" entry.
        pumpUntil(() -> prefs().contains("app_data_help"));
        assertEquals(data.appData("en").get("phone").asText(), prefs().getString("app_data_phone", ""));
        assertEquals(data.appData("en").get("share_subject").asText(), prefs().getString("app_data_share_subject", ""));

        // Nothing is started at once; the login intent appears only after three seconds of
        // main-looper time.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("jan@example.com", next.getStringExtra("user_mail"));
        assertEquals("16", next.getStringExtra("object_to_open_id"));
    }
}
