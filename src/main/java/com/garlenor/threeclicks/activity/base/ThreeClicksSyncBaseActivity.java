/*
 * Shows a progress dialog for screens that wait on a bound SyncService while the "is_synced"
 * preference is false. The service connection stores the service and a bound flag. onResume
 * compares the "is_synced" and "api_token" preferences with that flag, then shows the dialog,
 * dismisses it or logs out. showSyncInProgressDialog starts a thread that copies the service's
 * progress into the dialog's bar. onCreate must load mPrefs before onResume or a connection
 * callback reads it, and onDestroy unbinds if the connection is still bound.
 */
package com.garlenor.threeclicks.activity.base;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.ProgressBar;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.activity.ThreeClicksBaseActivityWithActionBar;
import com.garlenor.threeclicks.dialog.SyncInProgressDialog;
import com.garlenor.threeclicks.sync.SyncService;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

public abstract class ThreeClicksSyncBaseActivity extends ThreeClicksBaseActivityWithActionBar {

    /**
     * Set only from the binder in onServiceConnected; the polling callback reads it only while
     * mSyncServiceBound is true.
     */
    protected SyncService mSyncService;
    protected boolean mSyncServiceBound;

    private SharedPreferences mPrefs;

    /**
     * Stays non-null after dismiss, so once a dialog has been shown neither onResume nor
     * onServiceConnected creates a second one.
     */
    protected SyncInProgressDialog mSyncInProgressDialog;

    protected ServiceConnection mSyncServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The cast holds only for the binder SyncService returns; any other IBinder throws
            // ClassCastException.
            SyncService.SyncServiceBinder binder = (SyncService.SyncServiceBinder) iBinder;
            mSyncService = binder.getService();
            mSyncServiceBound = true;
            // A sync that this binding started has no dialog yet: onResume came before the binding.
            if (null == mSyncInProgressDialog && !mPrefs.getBoolean("is_synced", false)) {
                showSyncInProgressDialog();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared and mSyncService keeps its reference; the polling callback
            // checks this flag first, so it stops updating the bar.
            mSyncServiceBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrefs = getSharedPreferences("prefs", MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Three outcomes: synced dismisses any dialog, unsynced with a token shows or dismisses by
        // binding state, and unsynced with an empty token logs out.
        if (mPrefs.getBoolean("is_synced", false)) {
            // we are synced
            if (null != mSyncInProgressDialog) {
                mSyncInProgressDialog.dismiss();
            }
        }
        else {
            // we are not synced
            if ( ! mPrefs.getString("api_token","").equals("")) {
                // user is authenticated

                if (null == mSyncInProgressDialog && mSyncServiceBound) {
                    showSyncInProgressDialog();
                }
                else if (null != mSyncInProgressDialog && ! mSyncServiceBound) {
                    // A dialog left after the binding is gone has no progress to follow, so it is
                    // closed; with both a dialog and a binding nothing changes.
                    mSyncInProgressDialog.dismiss();
                }
            }
            else {
                // An unsynced state with an empty token is treated as signed out, so the user is
                // logged out instead of waiting for a sync.
                ThreeClicksHelper.logout(ThreeClicksSyncBaseActivity.this);
            }
        }
    }

    /**
     * Shows the sync progress dialog, which follows the bound service's progress until it is full.
     */
    protected void showSyncInProgressDialog() {
        mSyncInProgressDialog = new SyncInProgressDialog(this);
        mSyncInProgressDialog.show();

        // Created on the main thread, where onResume and onServiceConnected run, so the posted
        // runnables run there and may change the ProgressBar.
        final Handler progressHandler = new Handler();
        final ProgressBar syncProgressBar = (ProgressBar) mSyncInProgressDialog.findViewById(R.id.sync_progress_bar);
        new Thread(new Runnable() {
            public void run() {
                // Polls every 100 ms and stops when the bar reaches its maximum, or when
                // the activity is destroyed before that.
                while (syncProgressBar.getProgress() < syncProgressBar.getMax() && !isDestroyed()) {
                    try {
                        Thread.sleep(100);
                        progressHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked on every tick because the service can disconnect while
                                // polling continues.
                                if (mSyncServiceBound ) {
                                    syncProgressBar.setProgress(mSyncService.getSyncProgress());
                                }
                            }
                        });
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Guarded by the flag because unbinding a connection that is not bound throws
        // IllegalArgumentException.
        if (mSyncServiceBound) {
            unbindService(mSyncServiceConnection);
            mSyncServiceBound = false;
        }
    }
}
