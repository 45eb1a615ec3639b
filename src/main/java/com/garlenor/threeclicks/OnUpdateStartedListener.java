package com.garlenor.threeclicks;

/**
 * Notified with the URL of the new version's APK when an update begins.
 */
public interface OnUpdateStartedListener {
    void onUpdateStarted(String apkUrl);
}
