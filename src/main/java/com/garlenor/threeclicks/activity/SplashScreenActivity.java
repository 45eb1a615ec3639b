/*
 * Serves as the entry screen. It reads an optional push type from the extras and, for VIEW
 * intents, the email and objectID query parameters from the URI, then after a fixed delay opens
 * LoginActivity with these as extras and finishes. Meanwhile it clears the launcher badge count.
 * When no API token is stored and the network is up, it requests app data in Polish or English and
 * saves the fields to prefs.
 */
package com.garlenor.threeclicks.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Response;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.jackson.response.AppDataJson;
import com.garlenor.threeclicks.jackson.response.GetAppDataJsonResponse;
import com.garlenor.threeclicks.network.NetworkErrorsHandler;
import com.garlenor.threeclicks.network.RequestManager;
import com.garlenor.threeclicks.request.GetAppDataRequest;
import com.garlenor.threeclicks.request.Requests;
import com.garlenor.threeclicks.utils.Consts;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

public class SplashScreenActivity extends ThreeClicksBaseActivity {

    private static final String TAG = SplashScreenActivity.class.getName();

    /**
     * Extra keys under which the start values are passed on to LoginActivity.
     */
    public static final String USER_MAIL = "user_mail";
    public static final String OBJECT_TO_OPEN_ID = "object_to_open_id";
    public static final String PUSH_NOTIFICATION_TYPE = "push_notification_type";

    /**
     * Created during construction on the main thread, so the delayed hand-off also runs on the
     * main thread.
     */
    private final Handler startLoginActivityHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        Intent startIntent = getIntent();
        Bundle extras = startIntent.getExtras();
        String pushNotificationType = null;
        if (extras != null) {
            // Null when the start intent carries no "type" extra.
            pushNotificationType = extras.getString("type");
        }
        String action = startIntent.getAction();
        // Final copies are needed because the delayed Runnable captures them.
        final String finalUserMail;
        final String finalPushNotificationType = pushNotificationType;
        final String finalObjectToOpenId;
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = startIntent.getData();
            // Each parameter is null when absent from the URI; a link with objectID=7 and no email
            // passes "7" and null.
            finalUserMail = data.getQueryParameter("email");
            finalObjectToOpenId = data.getQueryParameter("objectID");
            Log.d(TAG, data.toString());
        } else {
            finalUserMail = null;
            finalObjectToOpenId = null;
        }
        // The hand-off runs after 3000 ms whether or not the app data request has finished, unless
        // the activity is destroyed first; the request keeps running after this activity finishes.
        startLoginActivityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Opening LoginActivity.
                Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                // Null values are passed as they are, so the extras may be present but empty.
                intent.putExtra(USER_MAIL, finalUserMail);
                intent.putExtra(OBJECT_TO_OPEN_ID, finalObjectToOpenId);
                intent.putExtra(PUSH_NOTIFICATION_TYPE, finalPushNotificationType);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so back from the login screen
                // does not return here.
                finish();
            }
        }, Consts.SPLASH_SCREEN_DISPALY_LENGTH);
        ShortcutBadger.removeCount(SplashScreenActivity.this);
        final SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        String apiToken = sharedPreferences.getString("api_token", "");
        // The app data request is skipped when a token is already stored or the device is offline.
        if ("".equals(apiToken) && ThreeClicksHelper.isNetworkConnectivity(SplashScreenActivity.this)) {
            String url;
            // Only a "pl" default language selects Polish; every other language falls back to
            // "en", and the API key fills the template's second argument.
            if("pl".equals(Locale.getDefault().getLanguage())) {
                url = getString(R.string.server) + getString(R.string.server_api) + String.format(Requests.GET_APP_DATA.getUrl(), "pl", getString(R.string.api_key));
            } else {
                url = getString(R.string.server) + getString(R.string.server_api) + String.format(Requests.GET_APP_DATA.getUrl(), "en", getString(R.string.api_key));
            }
            GetAppDataRequest appDataRequest = new GetAppDataRequest(Requests.GET_APP_DATA.getMethod(), url,
                    new Response.Listener<GetAppDataJsonResponse>() {
                        @Override
                        public void onResponse(GetAppDataJsonResponse response) {
                            Log.d(TAG, "App data received");
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            AppDataJson appDataJson = response.getData();
                            editor.putString("app_data_name", appDataJson.getName());
                            editor.putString("app_data_help", appDataJson.getHelp());
                            editor.putString("app_data_about", appDataJson.getAbout());
                            editor.putString("app_data_contact_email", appDataJson.getContact_email());
                            editor.putString("app_data_admin_email", appDataJson.getAdmin_email());
                            editor.putString("app_data_phone", appDataJson.getPhone());
                            editor.putString("app_data_contact_subject", appDataJson.getContact_subject());
                            editor.putString("app_data_share_subject", appDataJson.getShare_subject());
                            // commit writes the values synchronously before returning.
                            editor.commit();
                        }
                    },
                    new NetworkErrorsHandler(SplashScreenActivity.this),
                    SplashScreenActivity.this);
            // The request is queued on an application-context singleton, so it keeps running after
            // this activity finishes.
            RequestManager.getInstance(getApplicationContext()).addToRequestQueue(appDataRequest);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving with back during the delay opens no login screen afterwards.
        startLoginActivityHandler.removeCallbacksAndMessages(null);
    }
}
