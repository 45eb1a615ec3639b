/*
 * Checks that both ways of logging out leave the app in the same state: choosing logout in
 * settings and having the server reject the token. Each test first logs in and syncs through the
 * shared base class, then triggers the logout. Both tests end with one shared assertion over
 * preferences, the note database, a synced file and the activity that was started.
 */
package com.garlenor.threeclicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.garlenor.threeclicks.activity.LoginActivity;
import com.garlenor.threeclicks.activity.SettingsActivity;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LogoutTest extends BackendTestBase {

    /**
     * A logout must remove the token and mail and store is_synced as false. The default passed is
     * true, so a missing key fails this check. It must also delete every note and the synced file
     * named "17" in the files directory.
     */
    private static void assertLoggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(prefs().contains("api_token"));
        assertFalse(prefs().contains("user_mail"));
        assertFalse(prefs().getBoolean("is_synced", true));
        assertEquals(0, ThreeClicksApp.getDaoSession().getNoteDao().count());
        assertFalse(new java.io.File(app.getFilesDir(), "17").exists());
        Intent login = shadowOf(app).getNextStartedActivity();
        // Skips any other started activities until the login activity appears. If the queue runs
        // out first, login becomes null and the test fails with an exception.
        while (!LoginActivity.class.getName().equals(login.getComponent().getClassName())) {
            login = shadowOf(app).getNextStartedActivity();
        }
        // CLEAR_TASK must be set on the login intent so the back button cannot return to the
        // logged-in screens.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void logoutDialogClearsEverythingAndReturnsToLogin() {
        logInAndSync();
        // Stores a mail so that assertLoggedOut can check that the logout removes it.
        prefs().edit().putString("user_mail", "jan@example.com").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_logout_option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_yes_btn).performClick();
        assertLoggedOut();
    }

    @Test
    public void rejectedTokenLogsOut() {
        logInAndSync();
        // Replaces the token with one the test backend does not accept.
        prefs().edit().putString("api_token", "expired").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The version check makes a server call with that token. Its rejection is expected to
        // clear the session without further user action.
        ThreeClicksHelper.checkVersion(settings, true);
        pumpUntil(() -> !prefs().contains("api_token"));
        assertLoggedOut();
    }
}
