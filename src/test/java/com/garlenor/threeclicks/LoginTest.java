/*
 * Drives the login screen of the activity under test against a local test backend and checks what
 * the user sees and what is stored. Each test either starts the activity with an intent or first
 * waits for the loading dialog to close. It then fills the form or changes the network or server,
 * and asserts on views, toasts, dialogs, shared preferences, recorded events and the server's
 * request log. The file covers the registration-type request that shapes the form, the local
 * checks made before any request, refused and accepted logins, and two paths that skip the form.
 */
package com.garlenor.threeclicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garlenor.threeclicks.activity.LoginActivity;
import com.garlenor.threeclicks.activity.NotepadsLibraryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends BackendTestBase {

    /**
     * Builds the activity through its full create/start/resume cycle, so any request made on start
     * is already under way when this returns.
     */
    private LoginActivity login(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Waits for the latest dialog to be dismissed, which the tests treat as the end of the
     * registration-type load. It assumes a dialog was shown; if none exists, getLatestDialog
     * returns null and the lambda throws.
     */
    private LoginActivity loginForm() {
        LoginActivity activity = login(new Intent());
        pumpUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so a second
     * call sees the next start. It returns null when nothing was started.
     */
    private static String nextActivity() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void registrationTypeShowsTheEmailFormOnly() {
        LoginActivity activity = loginForm();
        assertEquals(View.GONE, activity.findViewById(R.id.loginWithoutEmailContentForm).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.terms_and_conditions_layout).getVisibility());
    }

    @Test
    public void registrationType7AddsThePwzFormWithSortedCities() throws Exception {
        // The backend answers with type "7", which the test expects to show the extra form beside
        // the e-mail form.
        data.setRegistrationType("7");
        LoginActivity activity = login(new Intent());
        // The extra form only becomes visible after the response arrives, so the test pumps until
        // it does instead of using loginForm.
        pumpUntil(() -> activity.findViewById(R.id.loginWithoutEmailContentForm).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emailLoginContentForm).getVisibility());
        AutoCompleteTextView cities = activity.findViewById(R.id.cityAutoCompleteInput);
        // The server data yields four cities. The assertions check the first and last entries of
        // the sorted list.
        assertEquals(4, cities.getAdapter().getCount());
        assertEquals("Gdańsk", cities.getAdapter().getItem(0).toString());
        assertEquals("Łódź", cities.getAdapter().getItem(3).toString());
    }

    @Test
    public void failedRegistrationTypeOffersTryAgain() {
        // With the server down, the registration-type request fails and the login button turns
        // into a retry button.
        server.stop();
        LoginActivity activity = login(new Intent());
        Button button = activity.findViewById(R.id.login_btn);
        pumpUntil(() -> activity.getString(R.string.try_again).equals(button.getText().toString()));

        // Restarts the server on the same port with the same data directory, so the retry reaches
        // the same backend.
        server = backend.BackendServer.start(18765, data.dir());
        button.performClick();
        // The retry succeeds and the button gets its normal title back.
        pumpUntil(() -> activity.getString(R.string.login_button_title).equals(button.getText().toString()));
    }

    @Test
    public void formChecksComeBeforeTheLogin() {
        // The checks run in a fixed order: e-mail format, then terms accepted, then network. Each
        // click fixes one cause, so the next check in line is the one that reports.
        LoginActivity activity = loginForm();
        ((EditText) activity.findViewById(R.id.emailInput)).setText("not an e-mail");
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(activity.getString(R.string.login_invalid_email), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.emailInput)).setText("jan@example.com");
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(activity.getString(R.string.login_terms_and_conditions_error), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is treated as no connection, and the app shows a dialog instead of
        // a toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.login_btn).performClick();
        TextView header = ShadowDialog.getLatestDialog().findViewById(R.id.base_ok_dialog_header_txt_view);
        assertEquals(activity.getString(R.string.we_are_sorry_but_the_device_does_not_have_internet_access), header.getText().toString());
        // None of the three refusals reached the token endpoint.
        assertTrue(server.requests("/api/gettoken").isEmpty());
    }

    /** Fills in the e-mail, accepts the terms and presses the login button. */
    private static Button submit(LoginActivity activity, String email) {
        ((EditText) activity.findViewById(R.id.emailInput)).setText(email);
        ((CheckBox) activity.findViewById(R.id.terms_and_conditions_checkbox)).setChecked(true);
        Button button = activity.findViewById(R.id.login_btn);
        button.performClick();
        return button;
    }

    /**
     * Waits for a dialog that has the incorrect-e-mail header, then reads the text of the view
     * with the given id from it. The tests use this for both the header and the body.
     */
    private static String incorrectEmailText(int id) {
        pumpUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.incorrect_email_header_txt_view) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void refusedLoginShowsTheServersErrorAndReenablesTheButton() {
        Button button = submit(loginForm(), "nobody@example.com");
        // The button is disabled while the request is in flight. It is enabled again once the
        // server's refusal has been handled.
        assertFalse(button.isEnabled());
        pumpUntil(button::isEnabled);
        // The dialog title must match the English text the backend data holds for the unknown_user
        // message.
        assertEquals(data.message("unknown_user").get("en").get("title").asText(), incorrectEmailText(R.id.incorrect_email_header_txt_view));
        // A refused login stores no token.
        assertFalse(prefs().contains("api_token"));
    }

    @Test
    @Config(qualifiers = "pl")
    public void refusedLoginOnAPolishDeviceShowsThePolishText() {
        submit(loginForm(), "nobody@example.com");
        // Under the Polish locale qualifier, the dialog shows the "pl" title and description from
        // the same message.
        assertEquals(data.message("unknown_user").get("pl").get("title").asText(), incorrectEmailText(R.id.incorrect_email_header_txt_view));
        assertEquals(data.message("unknown_user").get("pl").get("description").asText(), incorrectEmailText(R.id.incorrect_email_body_txt_view));
    }

    @Test
    public void goodLoginStoresTheUserSendsTheFcmTokenAndOpensTheLibrary() {
        // An FCM token is stored before the login, so the app can send it to the server after the
        // login succeeds.
        prefs().edit().putString("fcm_token", "fcm-1").commit();
        submit(loginForm(), "jan@example.com");
        // The stored token marks the end of the login; the name, mail and next activity are only
        // checked after it.
        pumpUntil(() -> prefs().contains("api_token"));

        assertEquals("Jan Kowalski", prefs().getString("user_name", ""));
        assertEquals("jan@example.com", prefs().getString("user_mail", ""));
        assertEquals(NotepadsLibraryActivity.class.getName(), nextActivity());
        assertTrue(countEvents("user_login") > 0);
        // Sending the FCM token happens after the login, so the test waits separately until the
        // server has recorded it.
        pumpUntil(() -> server.fcmTokens().contains("fcm-1"));
    }

    @Test
    public void storedTokenSkipsTheForm() {
        // With a token already stored, the form is skipped and the library opens directly.
        prefs().edit().putString("api_token", "jan-preset-token").commit();
        login(new Intent());
        assertEquals(NotepadsLibraryActivity.class.getName(), nextActivity());
        // The registration-type request is not made either.
        assertTrue(server.requests("/api/get-registration-type").isEmpty());
    }

    @Test
    public void mailLinkLogsInAtOnce() {
        // A user_mail extra in the intent logs that address in at once, without the form and
        // without the registration-type request.
        login(new Intent().putExtra("user_mail", "anna.nowak@example.com"));
        pumpUntil(() -> prefs().contains("api_token"));
        assertEquals("anna.nowak@example.com", prefs().getString("user_mail", ""));
        assertTrue(server.requests("/api/get-registration-type").isEmpty());
    }
}
