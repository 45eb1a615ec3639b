/*
 * Runs the settings screen's update check against versions.json in the backend data. One test
 * checks the up-to-date dialog and the forced-update dialog with its remind-later step. The other
 * follows a newer version through the DownloadManager request, the completion broadcast and the
 * install intent. That intent is sent only once the downloaded archive's package info carries the
 * app's signature.
 */
package com.garlenor.threeclicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.garlenor.threeclicks.activity.SettingsActivity;
import com.garlenor.threeclicks.dialog.BaseOkDialog;
import com.garlenor.threeclicks.dialog.ForceNewVersionDialog;
import com.garlenor.threeclicks.dialog.ForceNewVersionRemindSelectedDialog;
import com.garlenor.threeclicks.dialog.NewVersionDialog;
import com.garlenor.threeclicks.dialog.NewVersionDownloadingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class UpdateTest extends BackendTestBase {

    /**
     * The token and sync flag are committed synchronously before the activity is built, so it
     * starts with them in place; the click then starts the check.
     */
    private static SettingsActivity checkForUpdate() {
        prefs().edit().putString("api_token", "jan-preset-token").putBoolean("is_synced", true).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_check_update_option).performClick();
        return settings;
    }

    @Test
    public void upToDateAndTooOldVersionsGetTheirDialogs() {
        // These versions end in the BaseOkDialog titled actual_version_title.
        data.setVersions("1.12.18", "1.0.0");
        SettingsActivity settings = checkForUpdate();
        pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof BaseOkDialog);
        TextView header = ShadowDialog.getLatestDialog().findViewById(R.id.base_ok_dialog_header_txt_view);
        assertEquals(settings.getString(R.string.actual_version_title), header.getText().toString());

        // With oldest_allowed raised to 1.13.0, the same check ends in ForceNewVersionDialog.
        data.setVersions("1.13.0", "1.13.0");
        settings.findViewById(R.id.settings_check_update_option).performClick();
        pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof ForceNewVersionDialog);
        // Remind later replaces it with ForceNewVersionRemindSelectedDialog rather than only
        // closing it.
        ShadowDialog.getLatestDialog().findViewById(R.id.remind_later_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ForceNewVersionRemindSelectedDialog);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalledOnlyIfSignedAsTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Signature signature = new Signature("0102");
        // The installed package gets one signature, which a downloaded archive has to match.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signature};
        checkForUpdate();
        pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof NewVersionDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.install_now_btn).performClick();
        Dialog downloading = ShadowDialog.getLatestDialog();
        assertTrue(downloading instanceof NewVersionDownloadingDialog);
        // The download id is kept under apk_download_id; -1 is only the default if nothing was
        // stored.
        long downloadId = prefs().getLong("apk_download_id", -1);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The enqueued request fetches the apk_url from versions.json.
        assertEquals(data.versions().get("apk_url").asText(), shadowOf(shadowOf(downloads).getRequest(downloadId)).getUri().toString());

        // The stand-in APK is not a package signed as the app: it is not installed.
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId);
        // The completion broadcast carries the same id the app stored.
        app.sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(downloading.isShowing());
        // The dialog closes, but with no matching archive info nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        PackageInfo signed = new PackageInfo();
        signed.packageName = app.getPackageName();
        signed.signatures = new Signature[]{signature};
        // Package info for the download path now has the app's package name and signature, so the
        // same broadcast leads to an install.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(
                Environment.getExternalStorageDirectory() + "/ThreeClicks/three_clicks.apk", signed);
        app.sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent views a content URI from the app's FileProvider with the APK MIME
        // type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.garlenor.psoriasisbox.FileProvider/three_clicks/three_clicks.apk", install.getData().toString());
    }
}
