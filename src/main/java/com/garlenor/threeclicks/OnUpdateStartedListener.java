package com.garlenor.threeclicks;

/**
 * Notified with the accession code when an update begins.
 */
public interface OnUpdateStartedListener {
    void onUpdateStarted(String accessionCode);
}
