package com.garlenor.threeclicks.activity;

/**
 * Shows the about text of the app data that SplashScreenActivity stored.
 */
public class AboutActivity extends HelpActivity {

    @Override
    protected int getTitleId() {
        return com.garlenor.threeclicks.R.string.settings_about;
    }

    @Override
    protected String getAppDataKey() {
        return "app_data_about";
    }
}
