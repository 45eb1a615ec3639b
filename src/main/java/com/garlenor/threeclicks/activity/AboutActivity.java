package com.garlenor.threeclicks.activity;

import com.garlenor.threeclicks.R;

/**
 * Shows the about text of the app data that SplashScreenActivity stored.
 */
public class AboutActivity extends HelpActivity {

    @Override
    protected int getTitleId() {
        return R.string.settings_about;
    }

    @Override
    protected String getAppDataKey() {
        // Same screen as HelpActivity; only the title and the preference key differ.
        return "app_data_about";
    }
}
