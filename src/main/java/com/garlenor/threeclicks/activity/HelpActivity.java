/*
 * Shows an HTML page stored in the "prefs" preferences in a WebView, under an action bar title
 * with an up arrow. onCreate reads both the title and the preference key through getTitleId and
 * getAppDataKey. A subclass such as AboutActivity can therefore show another stored page by
 * overriding only those two methods.
 */
package com.garlenor.threeclicks.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;

import com.garlenor.threeclicks.R;

/**
 * Shows the help text of the app data that SplashScreenActivity stored.
 */
public class HelpActivity extends ThreeClicksBaseActivityWithActionBar {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_data);

        final ActionBar ab = getSupportActionBar();
        ab.setTitle(getString(getTitleId()));
        ab.setDisplayHomeAsUpEnabled(true);

        WebView appDataWebView = (WebView) findViewById(R.id.app_data_web_view);
        // An unset key gives an empty string, so the page is blank rather than failing.
        String appData = getSharedPreferences("prefs", Context.MODE_PRIVATE).getString(getAppDataKey(), "");
        // The asset base URL lets the stored HTML refer to bundled files by relative path.
        appDataWebView.loadDataWithBaseURL("file:///android_asset/", appData, "text/html", "UTF-8", null);
    }

    protected int getTitleId() {
        return R.string.settings_help;
    }

    /**
     * @return the preference that holds this screen's HTML
     */
    protected String getAppDataKey() {
        return "app_data_help";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every item counts as handled, including any that is not the home arrow.
        return true;
    }
}
