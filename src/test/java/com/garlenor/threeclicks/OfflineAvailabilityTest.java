/*
 * Exercises the offline-availability screen reached from Settings. Its switches must write
 * matching preference flags, and the file downloader service must start only once automatic file
 * downloading is switched on. Media downloads are queued with the system DownloadManager, and the
 * delete buttons clear stored files and reset their download status. openFromSettings gives each
 * test the same synced starting point. serviceStarted drains the application's queue of started
 * services, so the order of its calls matters.
 */
package com.garlenor.threeclicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.garlenor.threeclicks.activity.OfflineAvailabilityActivity;
import com.garlenor.threeclicks.activity.SettingsActivity;
import com.garlenor.threeclicks.daogenerator.model.Files_list_element;
import com.garlenor.threeclicks.daogenerator.model.Files_list_elementDao;
import com.garlenor.threeclicks.utils.FileDownloaderService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class OfflineAvailabilityTest extends BackendTestBase {

    /**
     * Storage permission is granted before Settings is built. Clicking the option only records an
     * intent, and that intent is then used to build the real offline activity.
     */
    private static OfflineAvailabilityActivity openFromSettings() {
        logInAndSync();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_offline_availability_option).performClick();
        return Robolectric.buildActivity(OfflineAvailabilityActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /**
     * Each call consumes queued service intents until it finds a match or the queue is empty. A
     * later call therefore sees only services started after the earlier one, and a false result
     * leaves the queue drained.
     */
    private static boolean serviceStarted(Class<?> service) {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // The component is read without a null check, so every queued intent must be explicit.
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void switchesWriteTheDownloadSettingsAndStartTheDownloads() {
        OfflineAvailabilityActivity offline = openFromSettings();
        offline.findViewById(R.id.download_using_mobile_data_switch).performClick();
        // The default of false means this passes only if true was actually stored.
        assertTrue(prefs().getBoolean("settings_download_using_mobile_data", false));
        // Mobile data alone must not start downloading. This call also drains the queue, so the
        // next check sees only what the next switch starts.
        assertFalse(serviceStarted(FileDownloaderService.class));

        offline.findViewById(R.id.automatic_files_downloading_switch).performClick();
        assertTrue(prefs().getBoolean("settings_automatic_files_downloading", false));
        assertTrue(serviceStarted(FileDownloaderService.class));

        offline.findViewById(R.id.automatic_media_downloading_switch).performClick();
        assertTrue(prefs().getBoolean("settings_automatic__media_downloading", false));
        DownloadManager downloads = (DownloadManager) offline.getSystemService(Context.DOWNLOAD_SERVICE);
        // The synced data yields exactly two DownloadManager requests once media downloading is
        // on.
        assertEquals(2, shadowOf(downloads).getRequestCount());
        // The note keeps the id DownloadManager returned. That id finds the request, whose
        // destination must be the media folder file named after note 12.
        long videoDownload = ThreeClicksApp.getDaoSession().getNoteDao().load(12L).getDownload_id();
        assertTrue(shadowOf(shadowOf(downloads).getRequest(videoDownload)).getDestination().getPath().endsWith("/ThreeClicks/media/12.mp4"));

        // Clicking the same switch again turns it off. Reading with a default of true proves that
        // false was written.
        offline.findViewById(R.id.download_using_mobile_data_switch).performClick();
        assertFalse(prefs().getBoolean("settings_download_using_mobile_data", true));
    }

    @Test
    public void deletingRemovesTheDownloadedFilesAndTheMediaFiles() throws Exception {
        OfflineAvailabilityActivity offline = openFromSettings();
        Application app = RuntimeEnvironment.getApplication();
        Files_list_elementDao files = ThreeClicksApp.getDaoSession().getFiles_list_elementDao();
        for (Files_list_element file : files.loadAll()) {
            File stored = new File(app.getFilesDir(), "files_list/" + file.getNote_id() + "/" + file.getFile_name());
            stored.getParentFile().mkdirs();
            assertTrue(stored.createNewFile());
            file.setDownloading_status(1);
            files.update(file);
        }
        File media = new File(Environment.getExternalStorageDirectory(), "ThreeClicks/media/12.mp4");
        media.getParentFile().mkdirs();
        assertTrue(media.createNewFile());

        offline.findViewById(R.id.delete_all_files_btn).performClick();
        // The delete button only opens a confirmation dialog; the removal runs from its remove
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_btn).performClick();
        assertFalse(new File(app.getFilesDir(), "files_list").exists());
        // Clearing the session drops cached entities, so loadAll reads the statuses as the delete
        // stored them rather than the objects updated above.
        ThreeClicksApp.getDaoSession().clear();
        for (Files_list_element file : files.loadAll()) {
            assertEquals(0, (int) file.getDownloading_status());
        }
        // Deleting downloaded files leaves media under external storage alone; media has its own
        // button.
        assertTrue(media.exists());

        offline.findViewById(R.id.delete_media_files_btn).performClick();
        assertFalse(media.exists());
    }
}
