/*
 * Tests the Settings screen: user details and last sync date, sync options disabled when
 * connectivity drops, and a reset-and-sync that repeats the full sync on a new SyncService. It
 * also covers the contact, help, about and share screens filled from app data. openSettingsFrom
 * follows the library's menu, and settingsWithAppData runs the splash until app data is stored,
 * then writes a login by hand. open clicks an option, checks which activity it started and builds
 * it.
 */
package com.garlenor.threeclicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlenor.threeclicks.activity.AboutActivity;
import com.garlenor.threeclicks.activity.ContactActivity;
import com.garlenor.threeclicks.activity.HelpActivity;
import com.garlenor.threeclicks.activity.NotepadsLibraryActivity;
import com.garlenor.threeclicks.activity.SettingsActivity;
import com.garlenor.threeclicks.activity.ShareOpinionActivity;
import com.garlenor.threeclicks.activity.SplashScreenActivity;
import com.garlenor.threeclicks.dialog.SyncCompletedDialog;
import com.garlenor.threeclicks.dialog.SyncInProgressDialog;
import com.garlenor.threeclicks.sync.SyncService;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends BackendTestBase {

    /** Opens Settings from the library's menu, pausing the library as the host does. */
    private static SettingsActivity openSettingsFrom(ActivityController<NotepadsLibraryActivity> library) {
        // The library is paused only after the intent is taken. The reset test relies on this to
        // find no client still bound.
        shadowOf(library.get()).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(library.get()).getNextStartedActivity();
        library.pause();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Settings of a logged-in user, with the app data that the splash stored before the login. */
    private static SettingsActivity settingsWithAppData() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Waits until the splash has stored the help text; login values are written only after
        // that.
        pumpUntil(() -> prefs().contains("app_data_help"));
        // The token and the synced flag are written directly instead of running a login and sync.
        prefs().edit().putString("api_token", "jan-preset-token").putBoolean("is_synced", true).commit();
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static <T extends Activity> T open(SettingsActivity settings, int option, Class<T> type) {
        settings.findViewById(option).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(SettingsActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowTheUserAndDisableSyncWhileOffline() {
        logInAndSync();
        prefs().edit().putString("user_name", "Jan Kowalski").putString("user_pwz", "1234567")
                .putString("user_mail", "jan@example.com").commit();
        SettingsActivity settings = openSettingsFrom(Robolectric.buildActivity(NotepadsLibraryActivity.class).setup());

        assertEquals("Jan Kowalski", text(settings, R.id.settings_user_name));
        assertEquals("PWZ: 1234567", text(settings, R.id.settings_user_pwz));
        assertEquals("jan@example.com", text(settings, R.id.settings_user_mail));
        // The version is compared to a fixed string, so it must change whenever the app's version
        // does.
        assertEquals("1.12.18", text(settings, R.id.settings_version_option));
        // The date format uses kk, which counts hours from 1 to 24.
        assertEquals(ThreeClicksHelper.millisToDate(prefs().getLong("last_sync_date", 0), "dd-MM-yyyy kk:mm"),
                text(settings, R.id.settings_last_sync_option));
        assertTrue(settings.findViewById(R.id.settings_sync_option).isEnabled());

        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network plus the connectivity broadcast simulates going offline; idling
        // delivers the broadcast.
        shadowOf(cm).setActiveNetworkInfo(null);
        settings.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.settings_sync_option, R.id.settings_reset_and_sync_option, R.id.settings_check_update_option}) {
            assertFalse(settings.findViewById(id).isEnabled());
        }
    }

    @Test
    public void resetAndSyncOverTheLibraryRunsAFullSyncAgain() {
        prefs().edit().putString("api_token", "jan-preset-token").commit();
        // A service is created before the library starts, so the library's bind gets it.
        createSyncServiceForBind();
        ActivityController<NotepadsLibraryActivity> library = Robolectric.buildActivity(NotepadsLibraryActivity.class).setup();
        pumpUntil(() -> prefs().getBoolean("is_synced", false));
        // The first sync's notebook requests are counted, so a full second sync must exactly
        // double them.
        int firstSyncPages = server.requests("/api/notebooks").size();
        SettingsActivity settings = openSettingsFrom(library);

        // No client is left bound, so the host creates a new service for the next bind.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        // A second service is needed because the first one has no client left.
        SyncService service = createSyncServiceForBind();
        settings.findViewById(R.id.settings_reset_and_sync_option).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof SyncInProgressDialog);
        // The progress dialog must be replaced by the completed dialog and closed.
        pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof SyncCompletedDialog);

        assertFalse(progress.isShowing());
        assertTrue(prefs().getBoolean("is_synced", false));
        // Progress 100 on the newly created service shows that this service ran the reset.
        assertEquals(100, service.getSyncProgress());
        assertEquals(2 * firstSyncPages, server.requests("/api/notebooks").size());
    }

    @Test
    public void contactDialsAndMailsTheStoredAppData() {
        ContactActivity contact = open(settingsWithAppData(), R.id.settings_contact_option, ContactActivity.class);
        contact.findViewById(R.id.settings_contact_call_layout).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Expectations come from the backend's English app data, so they follow whatever that data
        // holds.
        assertEquals("tel:" + data.appData("en").get("phone").asText(), dial.getData().toString());

        contact.findViewById(R.id.settings_contact_mail_layout).performClick();
        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(data.appData("en").get("admin_email").asText(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(data.appData("en").get("contact_subject").asText(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void helpAboutAndShareOpinionUseTheStoredAppData() {
        JsonNode appData = data.appData("en");
        SettingsActivity settings = settingsWithAppData();
        HelpActivity help = open(settings, R.id.settings_help_option, HelpActivity.class);
        // Help and About must load the stored HTML exactly as stored.
        assertEquals(appData.get("help").asText(),
                shadowOf((WebView) help.findViewById(R.id.app_data_web_view)).getLastLoadDataWithBaseURL().data);
        AboutActivity about = open(settings, R.id.settings_about_option, AboutActivity.class);
        assertEquals(appData.get("about").asText(),
                shadowOf((WebView) about.findViewById(R.id.app_data_web_view)).getLastLoadDataWithBaseURL().data);

        // Share sends the typed text as the body to contact_email, while Contact uses admin_email.
        ShareOpinionActivity share = open(settings, R.id.settings_share_option, ShareOpinionActivity.class);
        ((EditText) share.findViewById(R.id.share_opinion_text)).setText("Very useful");
        share.findViewById(R.id.share_opinion_send_btn).performClick();
        Intent mail = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(appData.get("contact_email").asText(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(appData.get("share_subject").asText(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Very useful", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
