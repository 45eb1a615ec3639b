/*
 * Shows the signed-in user's stored name, PWZ and mail, the app version and the last sync time,
 * and sends taps on each option to a dialog, another screen or a sync start. There are two sync
 * paths. The sync option shows its own progress dialog and starts the diff sync service. The
 * reset-and-sync option shows the inherited progress dialog, then either starts the sync service
 * with the inherited connection or calls syncNotepads on the already bound service. Results arrive
 * as local broadcasts, which are received only between onResume and onPause, while a connectivity
 * receiver enables or greys out the three options that need the network.
 */
package com.garlenor.threeclicks.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.activity.base.ThreeClicksSyncBaseActivity;
import com.garlenor.threeclicks.dialog.DiffSyncSummaryDialog;
import com.garlenor.threeclicks.dialog.LogoutDialog;
import com.garlenor.threeclicks.dialog.SyncCompletedDialog;
import com.garlenor.threeclicks.dialog.WorkInProgressDialog;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

public class SettingsActivity extends ThreeClicksSyncBaseActivity {

    private static final String TAG = SettingsActivity.class.getName();

    /**
     * Each of these is looked up in onCreate; onResume, the receivers and checkNetworkConnection
     * use them afterwards, so they rely on onCreate having run first.
     */
    private TextView mLogoutOption, mSyncOption, mVersionOption, mLastSyncOption,
            mHelpOption, mAboutOption, mContactOption, mShareOption, mResetAndSyncOption, mCheckUpdateOption,
            mOfflineAvailabilityOption, mUserMailTxtView;
    private LogoutDialog mLogoutDialog;
    /**
     * Null until the sync option is first tapped, and each tap replaces it with a new dialog; it
     * is dismissed by a DIFF_SYNC or DIFF_SYNC_ERROR broadcast, or in onResume when the stored
     * flag says no diff sync is running.
     */
    private WorkInProgressDialog mDiffSyncInProgressDialog;
    /**
     * Both receivers are created anew in every onResume and unregistered in onPause, so each is
     * registered only while the screen is in the foreground.
     */
    private BroadcastReceiver mSyncBroadcastReceiver, mConnectivityBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.settings_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The same "prefs" file is read again in the receiver and in onResume; missing user fields
        // show as empty strings.
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        TextView userNameTxtView = findViewById(R.id.settings_user_name);
        userNameTxtView.setText(sharedPreferences.getString("user_name", ""));
        TextView userPwzTxtView = findViewById(R.id.settings_user_pwz);
        // With no stored value the view shows only the "PWZ: " label.
        userPwzTxtView.setText("PWZ: " + sharedPreferences.getString("user_pwz", ""));
        mUserMailTxtView = findViewById(R.id.settings_user_mail);
        mUserMailTxtView.setText(sharedPreferences.getString("user_mail", ""));
        mLogoutOption = findViewById(R.id.settings_logout_option);
        mSyncOption = findViewById(R.id.settings_sync_option);
        mVersionOption = findViewById(R.id.settings_version_option);
        mLastSyncOption = findViewById(R.id.settings_last_sync_option);
        mHelpOption = findViewById(R.id.settings_help_option);
        mAboutOption = findViewById(R.id.settings_about_option);
        mContactOption = findViewById(R.id.settings_contact_option);
        mShareOption = findViewById(R.id.settings_share_option);
        mResetAndSyncOption = findViewById(R.id.settings_reset_and_sync_option);
        mCheckUpdateOption = findViewById(R.id.settings_check_update_option);
        mOfflineAvailabilityOption = findViewById(R.id.settings_offline_availability_option);

        mLogoutOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogoutDialog = new LogoutDialog(SettingsActivity.this);
                mLogoutDialog.show();
            }
        });
        mSyncOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDiffSyncInProgressDialog = new WorkInProgressDialog(SettingsActivity.this,
                        getResources().getString(R.string.sync_title), getResources().getString(R.string.sync_description));
                mDiffSyncInProgressDialog.show();
                // Progress is reported back through the BROADCAST_DIFF_SYNC and
                // BROADCAST_DIFF_SYNC_ERROR actions handled in onResume's receiver.
                ThreeClicksHelper.startDiffSyncService(SettingsActivity.this, true);
            }
        });

        // If the package lookup fails, the version view keeps its layout text and only the stack
        // trace is printed.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            mVersionOption.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A default of 0 means a device that never synced passes epoch millisecond 0 to the
        // formatter.
        long lastSyncDate = sharedPreferences.getLong("last_sync_date", 0);
        String date = ThreeClicksHelper.millisToDate(lastSyncDate, "dd-MM-yyyy kk:mm");
        mLastSyncOption.setText(date);
        mHelpOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });
        mAboutOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
        mContactOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, ContactActivity.class);
                startActivity(intent);
            }
        });
        mShareOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, ShareOpinionActivity.class);
                startActivity(intent);
            }
        });
        mResetAndSyncOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before the sync starts so the BROADCAST_SYNC handler has a
                // dialog to dismiss.
                showSyncInProgressDialog();
                // Binding is started only once; when the inherited flag says the service is
                // already bound, the sync is requested directly on it.
                if (!mSyncServiceBound) {
                    ThreeClicksHelper.startSyncService(SettingsActivity.this, mSyncServiceConnection);
                } else {
                    mSyncService.syncNotepads();
                }
            }
        });
        mCheckUpdateOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThreeClicksHelper.checkVersion(SettingsActivity.this, true);
            }
        });
        mOfflineAvailabilityOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, OfflineAvailabilityActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The three actions share one receiver, and every delivery, including an error, first
        // refreshes the last sync time from prefs.
        IntentFilter syncFilter = new IntentFilter("com.garlenor.threeclicks.utils.BROADCAST_SYNC");
        syncFilter.addAction("com.garlenor.threeclicks.utils.BROADCAST_DIFF_SYNC");
        syncFilter.addAction("com.garlenor.threeclicks.utils.BROADCAST_DIFF_SYNC_ERROR");
        mSyncBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
                long lastSyncDate = sharedPreferences.getLong("last_sync_date", 0);
                String date = ThreeClicksHelper.millisToDate(lastSyncDate, "dd-MM-yyyy kk:mm");
                mLastSyncOption.setText(date);
                String action = intent.getAction();
                if ("com.garlenor.threeclicks.utils.BROADCAST_SYNC".equals(action)) {
                    // Null when the full sync was not started from this screen, because the dialog
                    // is then never created here.
                    if (mSyncInProgressDialog != null) {
                        mSyncInProgressDialog.dismiss();
                    }
                    SyncCompletedDialog syncCompletedDialog = new SyncCompletedDialog(SettingsActivity.this);
                    syncCompletedDialog.show();
                    // File and media downloads follow every completed full sync, after the
                    // completion dialog is shown.
                    ThreeClicksHelper.downloadFilesListElementsAndMediaFiles(SettingsActivity.this);
                } else if ("com.garlenor.threeclicks.utils.BROADCAST_DIFF_SYNC".equals(action)) {
                    if (mDiffSyncInProgressDialog != null) {
                        mDiffSyncInProgressDialog.dismiss();
                    }
                    Bundle extras = intent.getExtras();
                    boolean showSummaryDialog = extras.getBoolean("show_diff_sync_summary_dialog", false);
                    int insertedObjectsNumber = extras.getInt("inserted_objects");
                    int updatedObjectsNumber = extras.getInt("updated_objects");
                    int deletedObjectsNumber = extras.getInt("deleted_objects");
                    // The summary needs both the flag and at least one non-zero count; with the
                    // flag true and counts 0, 0, 0 nothing is shown, while 2, 0, 0 shows it.
                    // Missing counts read as 0.
                    if (showSummaryDialog && (insertedObjectsNumber != 0 || updatedObjectsNumber != 0 || deletedObjectsNumber != 0)) {
                        DiffSyncSummaryDialog diffSyncSummaryDialog = new DiffSyncSummaryDialog(SettingsActivity.this, extras);
                        diffSyncSummaryDialog.show();
                    }
                    // Downloads run whether or not the summary was shown.
                    ThreeClicksHelper.downloadFilesListElementsAndMediaFiles(SettingsActivity.this);
                } else if ("com.garlenor.threeclicks.utils.BROADCAST_DIFF_SYNC_ERROR".equals(action)) {
                    if (mDiffSyncInProgressDialog != null) {
                        mDiffSyncInProgressDialog.dismiss();
                    }
                }
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(mSyncBroadcastReceiver, syncFilter);

        IntentFilter networkConnectionFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mConnectivityBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkNetworkConnection();
            }
        };
        // Connectivity changes come from the system, so this receiver is registered on the
        // activity rather than with LocalBroadcastManager.
        registerReceiver(mConnectivityBroadcastReceiver, networkConnectionFilter);
        // Verifies first time if network is available and if it's not available disables sync buttons.
        checkNetworkConnection();
        // A diff sync that ended while the screen was paused sent its broadcast with no receiver
        // registered, so the stored flag is checked here to close a dialog left open.
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        boolean isDiffSyncInProgress = sharedPreferences.getBoolean("is_diff_sync_in_progress", false);
        if (!isDiffSyncInProgress && mDiffSyncInProgressDialog != null) {
            mDiffSyncInProgressDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the two registrations in onResume; each pause unregisters exactly the receivers
        // made by the preceding resume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncBroadcastReceiver);
        unregisterReceiver(mConnectivityBroadcastReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is acted on, yet true is returned for every item, so all menu
        // selections are treated as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Checks if network connection exists. When so, enables sync buttons. If not disables them.
     */
    private void checkNetworkConnection() {
        // The colour is set along with the enabled state so the three options also look greyed out
        // while offline.
        int textColor;
        if (ThreeClicksHelper.isNetworkConnectivity(SettingsActivity.this)) {
            textColor = ContextCompat.getColor(SettingsActivity.this, R.color.three_clicks_theme_color);
            mSyncOption.setEnabled(true);
            mResetAndSyncOption.setEnabled(true);
            mCheckUpdateOption.setEnabled(true);
        } else {
            textColor = ContextCompat.getColor(SettingsActivity.this, android.R.color.darker_gray);
            mSyncOption.setEnabled(false);
            mResetAndSyncOption.setEnabled(false);
            mCheckUpdateOption.setEnabled(false);
        }
        mSyncOption.setTextColor(textColor);
        mResetAndSyncOption.setTextColor(textColor);
        mCheckUpdateOption.setTextColor(textColor);
    }
}
