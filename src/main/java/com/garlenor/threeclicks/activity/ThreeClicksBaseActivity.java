/*
 * Gives every screen built on it app-wide reactions to broadcasts: dialogs for network errors,
 * forced and suggested updates and an up-to-date notice, plus installing a self-update once the
 * system download finishes. onResume creates and registers three receivers and onPause unregisters
 * those same instances, so the two must stay paired. onPause also stores a pause time, and the
 * next onResume reads it to decide whether a foreground/background event pair is logged.
 * onUpdateStarted either opens the store listing or starts the APK download, keeping the URL so
 * onRequestPermissionsResult can repeat the download after the permission prompt.
 * isSignedAsInstalledApp must accept the downloaded file before the installer is launched.
 */
package com.garlenor.threeclicks.activity;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garlenor.threeclicks.OnUpdateStartedListener;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.dialog.BaseOkDialog;
import com.garlenor.threeclicks.dialog.ForceNewVersionDialog;
import com.garlenor.threeclicks.dialog.IncorrectEmailDialog;
import com.garlenor.threeclicks.dialog.NewVersionDialog;
import com.garlenor.threeclicks.dialog.NewVersionDownloadingDialog;
import com.garlenor.threeclicks.utils.Consts;
import com.garlenor.threeclicks.utils.EventLogger;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public abstract class ThreeClicksBaseActivity extends AppCompatActivity implements OnUpdateStartedListener {

    private static final String TAG = ThreeClicksBaseActivity.class.getName();

    private BroadcastReceiver mNetworkErrorBroadcastReceiver;
    private BroadcastReceiver mSuggestNewVersionBroadcastReceiver;
    private BroadcastReceiver mUpdateDownloadedBroadcastReceiver;
    /**
     * Stays null until an APK download has actually started; the completion receiver checks for
     * null before dismissing it.
     */
    private NewVersionDownloadingDialog mNewVersionDownloadingDialog;
    protected NewVersionDialog mNewVersionDialog;
    protected ForceNewVersionDialog mForceNewVersionDialog;
    /**
     * Kept between onUpdateStarted and onRequestPermissionsResult, which otherwise has no way to
     * know which APK to download once permission is granted.
     */
    private String mApkUrl;

    @Override
    protected void onResume() {
        super.onResume();

        //
        // Listen for Network error broadcast
        //
        IntentFilter networkErrorBroadcastIntentFilter = new IntentFilter();
        // The error action and the forced-update action share this one receiver, which dispatches
        // on the action string.
        networkErrorBroadcastIntentFilter.addAction("com.garlenor.threeclicks.utils.BROADCAST_NETWORK_ERROR");
        networkErrorBroadcastIntentFilter.addAction("com.garlenor.threeclicks.utils.BROADCAST_FORCE_NEW_VERSION");
        mNetworkErrorBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "Network error received");
                String action = intent.getAction();
                if (action.equals("com.garlenor.threeclicks.utils.BROADCAST_NETWORK_ERROR")) {
                    String errorMessageJson = intent.getStringExtra("error_message_json");
                    IncorrectEmailDialog dialog = new IncorrectEmailDialog(ThreeClicksBaseActivity.this, errorMessageJson);
                    dialog.show();
                } else if (action.equals("com.garlenor.threeclicks.utils.BROADCAST_FORCE_NEW_VERSION")) {
                    // A forced-update dialog is only created when none is on screen, so repeated
                    // broadcasts do not stack copies; a dismissed one is replaced by a new
                    // instance.
                    if (mForceNewVersionDialog == null || (mForceNewVersionDialog != null && !mForceNewVersionDialog.isShowing())) {
                        final String errorMessageJson = intent.getStringExtra("error_message_json");
                        //show update dialog
                        mForceNewVersionDialog = new ForceNewVersionDialog(ThreeClicksBaseActivity.this, errorMessageJson);
                        mForceNewVersionDialog.show();
                    }
                }
            }
        };
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this process
        // reach it; onPause removes this same instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNetworkErrorBroadcastReceiver, networkErrorBroadcastIntentFilter);

        //
        // Listen for New Version broadcast
        //
        IntentFilter suggestNewVersionBroadcastIntentFilter = new IntentFilter("com.garlenor.threeclicks.utils.BROADCAST_SUGGEST_NEW_VERSION");
        suggestNewVersionBroadcastIntentFilter.addAction("com.garlenor.threeclicks.utils.BROADCAST_APP_IS_UP_TO_DATE");
        mSuggestNewVersionBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "Suggested new version broadcast received");
                String action = intent.getAction();
                if ("com.garlenor.threeclicks.utils.BROADCAST_SUGGEST_NEW_VERSION".equals(action)) {
                    Bundle b = intent.getExtras();
                    // Without extras there is nothing to fill the dialog, so the broadcast is
                    // ignored.
                    if (b != null) {
                        //show update dialog
                        mNewVersionDialog = new NewVersionDialog(ThreeClicksBaseActivity.this, b);
                        mNewVersionDialog.show();
                    }
                } else if ("com.garlenor.threeclicks.utils.BROADCAST_APP_IS_UP_TO_DATE".equals(action)) {
                    Bundle baseOkDialogBundle = new Bundle();
                    baseOkDialogBundle.putString("base_ok_dialog_header", getString(R.string.actual_version_title));
                    String version = "";
                    // If the package lookup fails, the version stays empty and the notice is still
                    // shown with a blank version.
                    try {
                        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        version = packageInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    baseOkDialogBundle.putString("base_ok_dialog_body", getString(R.string.actual_version_description, version));
                    baseOkDialogBundle.putInt("base_ok_dialog_icon_id", R.drawable.ic_ok_alert);
                    new BaseOkDialog(ThreeClicksBaseActivity.this, baseOkDialogBundle).show();

                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mSuggestNewVersionBroadcastReceiver, suggestNewVersionBroadcastIntentFilter);

        //
        // Listen for Update downloaded
        //
        mUpdateDownloadedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    Log.d(TAG, "downloadId: " + downloadId);
                    SharedPreferences sharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                    // The stored id defaults to -1 and the extra defaults to 0, so a missing
                    // stored id or a missing extra never matches; such downloads take the media
                    // branch.
                    long latestApkDownloadId = sharedPreferences.getLong("apk_download_id", -1);
                    if (latestApkDownloadId == downloadId) {
                        //new version file downloaded
                        if (mNewVersionDownloadingDialog != null) {
                            // The dialog is dismissed before the signature check, so a rejected
                            // file still closes it.
                            mNewVersionDownloadingDialog.dismiss();
                        }
                        Log.d(TAG, "New version downloaded");
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        // The path is rebuilt from the external storage root, the
                        // three_clicks_folder string and the fixed name three_clicks.apk, the same
                        // name passed to downloadFile in onUpdateStarted.
                        File file = new File(Environment.getExternalStorageDirectory()
                                + context.getString(R.string.three_clicks_folder), "three_clicks.apk");
                        // A file whose package name or signing certificates differ from the
                        // running app is never handed to the installer; the receiver just returns.
                        if (!isSignedAsInstalledApp(file)) {
                            Log.w(TAG, "Downloaded package does not match installed application signature");
                            return;
                        }
                        // The installer gets a content URI from the provider authority
                        // "<package>.FileProvider" together with a read grant, rather than a raw
                        // file path.
                        Uri uri = FileProvider.getUriForFile(ThreeClicksBaseActivity.this, getPackageName() + ".FileProvider", file);
                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(installIntent);
                    } else {
                        //some data file downloaded
                        Intent mediaFileDownloadCompleted = new Intent("com.garlenor.threeclicks.utils.BROADCAST_MEDIA_FILE_DOWNLOAD_COMPLETED");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(mediaFileDownloadCompleted);
                    }
                }
            }
        };
        IntentFilter downloadedIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered with the system rather than LocalBroadcastManager, because DownloadManager
        // sends ACTION_DOWNLOAD_COMPLETE as a system broadcast; onPause uses the matching
        // unregisterReceiver.
        registerReceiver(mUpdateDownloadedBroadcastReceiver, downloadedIntentFilter);

        //
        // Send APP FOREGROUND EVENT if app was in background for some time
        //
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        long activityOnPauseLastTimestamp = sharedPreferences.getLong("activity_on_pause_last_timestamp", 0);
        // With no stored pause time, the default 0 makes the gap equal to the current epoch time.
        // Otherwise only a pause longer than APP_BACKGROUND_THRESHOLD counts as a return from
        // background.
        if ((System.currentTimeMillis() - activityOnPauseLastTimestamp) > Consts.APP_BACKGROUND_THRESHOLD) {
            EventLogger.applicationForegroundEvent();
            long appForegroundTimestamp = sharedPreferences.getLong("app_foreground_timestamp", 0);
            if (appForegroundTimestamp > 0) {
                // Both timestamps are stored in milliseconds and passed in seconds; for example,
                // 120,000 ms becomes 120. The background event is skipped until a first foreground
                // time has been recorded.
                EventLogger.applicationBackgroundEvent(appForegroundTimestamp / 1000, activityOnPauseLastTimestamp / 1000);
            }
            // commit writes synchronously, so the new foreground start is stored before this
            // method returns.
            sharedPreferences.edit().putLong("app_foreground_timestamp", System.currentTimeMillis()).commit();
        }
    }

    /**
     * Returns true only when the archive parses and declares this app's package name, and both it
     * and the installed app carry non-empty signature arrays holding the same set of signatures.
     * The comparison ignores order and collapses duplicates. A parse failure, a different package,
     * a null or empty array, or a failed lookup all give false.
     */
    private boolean isSignedAsInstalledApp(File apkFile) {
        PackageManager packageManager = getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSignatures = archiveInfo.signatures;
            Signature[] installedSignatures = installedInfo.signatures;
            if (archiveSignatures == null || installedSignatures == null
                    || archiveSignatures.length == 0 || installedSignatures.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archiveSignatures))
                    .equals(new HashSet<>(Arrays.asList(installedSignatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each receiver created in onResume is unregistered here; if one were skipped, the old
        // instance would stay registered when onResume registers a fresh one.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNetworkErrorBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSuggestNewVersionBroadcastReceiver);
        unregisterReceiver(mUpdateDownloadedBroadcastReceiver);
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // This is the pause time the next onResume compares against APP_BACKGROUND_THRESHOLD.
        sharedPreferences.edit().putLong("activity_on_pause_last_timestamp", System.currentTimeMillis()).commit();
    }

    @Override
    public void onUpdateStarted(String apkUrl) {
        mApkUrl = apkUrl;
        // The is_app_in_play_store resource chooses between opening the store listing and
        // downloading the APK directly.
        if (getResources().getBoolean(R.bool.is_app_in_play_store)) {
            // intent to open Play Market
            final String packageName = this.getPackageName();
            try {
                // The market: scheme needs a store app; if no activity handles it, the same
                // listing is opened as a web page instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        } else {
            //start downloading update file
            boolean downloadStarted = ThreeClicksHelper.downloadFile(this, apkUrl, "", "three_clicks.apk",
                    0, Consts.WriteExternalStorageRequestCode.DOWNLOAD_APK);
            // The downloading dialog appears only when downloadFile returns true. The same request
            // code retries the download in onRequestPermissionsResult.
            if (downloadStarted) {
                //show downloading dialog
                mNewVersionDownloadingDialog = new NewVersionDownloadingDialog(this);
                mNewVersionDownloadingDialog.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // download file permission
            case Consts.WriteExternalStorageRequestCode.DOWNLOAD_APK:
                // Only the first result is checked; an empty array starts nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Repeats the call from onUpdateStarted, using the URL saved there.
                    boolean downloadStarted = ThreeClicksHelper.downloadFile(this, mApkUrl, "", "three_clicks.apk",
                            0, Consts.WriteExternalStorageRequestCode.DOWNLOAD_APK);
                    if (downloadStarted) {
                        //show downloading dialog
                        mNewVersionDownloadingDialog = new NewVersionDownloadingDialog(this);
                        mNewVersionDownloadingDialog.show();
                    }
                }
                break;
            // delete old media files permission
            case Consts.WriteExternalStorageRequestCode.DELETE_ALL_DOWNLOADED_MEDIA:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Runs the media deletion once write permission is granted for this request
                    // code.
                    ThreeClicksHelper.deleteMediaFiles(this);
                }
                break;
        }
    }
}
