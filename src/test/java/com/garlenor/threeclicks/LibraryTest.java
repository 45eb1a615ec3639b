/*
 * Covers the notepads library. The tests check the first full sync, with its progress dialog and
 * everything it stores, and that the dialog's polling thread stops when the library closes. They
 * also check the list's sections and what a tap opens, and that a deep-link object id is opened
 * only once. Each test runs against its own copy of the backend data through BackendTestBase.
 */
package com.garlenor.threeclicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlenor.threeclicks.activity.LiveSearchListActivity;
import com.garlenor.threeclicks.activity.MainActivity;
import com.garlenor.threeclicks.activity.NotepadsLibraryActivity;
import com.garlenor.threeclicks.activity.base.ThreeClicksSyncBaseActivity;
import com.garlenor.threeclicks.daogenerator.model.DaoSession;
import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.dialog.SyncInProgressDialog;
import com.garlenor.threeclicks.sync.SyncService;
import com.garlenor.threeclicks.utils.FileDownloaderService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LibraryTest extends BackendTestBase {

    /**
     * Builds each row view straight from the adapter with no recycled view; every row checked here
     * is a TextView.
     */
    private static String rowText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void firstFullSyncStoresEveryContentTypeAndStartsTheAllowedDownloads() {
        // Both download settings are on, so the sync's file downloads are allowed to start.
        prefs().edit().putString("api_token", "jan-preset-token")
                .putBoolean("settings_automatic_files_downloading", true)
                .putBoolean("settings_download_using_mobile_data", true).commit();
        Application app = RuntimeEnvironment.getApplication();
        // The service is created and offered for binding before the library starts, so the
        // library's bind receives it and the sync runs.
        SyncService service = createSyncServiceForBind();

        Robolectric.buildActivity(NotepadsLibraryActivity.class).setup();
        pumpUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SyncInProgressDialog));
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SyncInProgressDialog).findFirst().get();
        // Waits for both the finished sync and the closed dialog; the sync flag alone can turn
        // true while the dialog is still up.
        pumpUntil(() -> prefs().getBoolean("is_synced", false) && !progress.isShowing());
        // a full bar ends the dialog's polling thread
        ProgressBar bar = progress.findViewById(R.id.sync_progress_bar);
        assertEquals(bar.getMax(), bar.getProgress());

        assertTrue(prefs().getLong("last_sync_date", 0) > 0);
        assertEquals(100, service.getSyncProgress());
        DaoSession db = ThreeClicksApp.getDaoSession();
        // Notes that carry deleted_at in the backend data are not stored, so the expected count
        // skips them.
        assertEquals(data.notes().stream().filter(n -> !n.has("deleted_at")).count(), db.getNoteDao().count());
        assertEquals(3, db.getSurvey_answerDao().count());
        assertEquals(5, db.getQuestionDao().count());
        assertEquals(3, db.getAnswerDao().count());
        assertEquals(2, db.getFiles_list_elementDao().count());
        assertEquals(3, db.getLive_search_list_elementDao().count());
        assertEquals(2, db.getSearch_rootDao().count());
        // The sync writes 17/index.html into the files dir right away. The 11_photo file fills in
        // later, so it gets its own wait.
        assertTrue(new File(app.getFilesDir(), "17/index.html").exists());
        pumpUntil(() -> app.getFileStreamPath("11_photo").length() > 0);

        List<String> started = new ArrayList<>();
        // Drains every started service; FileDownloaderService must be among them.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.contains(FileDownloaderService.class.getName()));
    }

    @Test
    public void syncDialogStopsFollowingTheSyncWhenTheLibraryIsClosed() throws Exception {
        prefs().edit().putString("api_token", "jan-preset-token").commit();
        createSyncServiceForBind();
        ActivityController<NotepadsLibraryActivity> library = Robolectric.buildActivity(NotepadsLibraryActivity.class).setup();
        pumpUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SyncInProgressDialog));
        // Closes the library while the sync dialog is still showing.
        library.pause().stop().destroy();
        // Polls for up to five seconds of real time, because the thread ends on its own thread and
        // not on the main looper.
        for (long end = System.currentTimeMillis() + 5000; pollingThreadRuns() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertFalse(pollingThreadRuns());
    }

    /**
     * Finds the polling thread by any stack frame of ThreeClicksSyncBaseActivity or of its nested
     * or anonymous classes, whose names all start with the same prefix.
     */
    private static boolean pollingThreadRuns() {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().startsWith(ThreeClicksSyncBaseActivity.class.getName()));
    }

    @Test
    public void libraryListsFavouritesNewNotesAndNotepadsAndOpensThem() {
        logInAndSync();
        DaoSession db = ThreeClicksApp.getDaoSession();
        Note tile = db.getNoteDao().load(3L);
        // Making note 3 a favourite and note 19 new fills the favourites and new-notes sections.
        tile.setIs_favourite(true);
        db.getNoteDao().update(tile);
        Note liveSearch = db.getNoteDao().load(19L);
        liveSearch.setIs_new(true);
        db.getNoteDao().update(liveSearch);

        NotepadsLibraryActivity library = Robolectric.buildActivity(NotepadsLibraryActivity.class).setup().get();
        ListView list = library.findViewById(R.id.library_list_view);
        // There are seven rows: the favourites header, note 3, the new-notes header, note 19, the
        // notepads header, notepad 1 and one more row. Headers such as row 4 are disabled.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals(library.getString(R.string.library_favourites_header), rowText(list, 0));
        assertEquals(tile.getTitle(), rowText(list, 1));
        assertEquals(library.getString(R.string.library_new_notes_header), rowText(list, 2));
        assertEquals(library.getString(R.string.library_notepads_header), rowText(list, 4));
        assertEquals(db.getNoteDao().load(1L).getTitle(), rowText(list, 5));
        assertFalse(list.getAdapter().isEnabled(4));

        // Row 5, notepad 1, opens MainActivity with note 1 as both the parent and the root.
        shadowOf(list).performItemClick(5);
        Intent notepad = shadowOf(library).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), notepad.getComponent().getClassName());
        assertEquals(1L, notepad.getLongExtra("parent_id", 0));
        assertEquals(1L, notepad.getLongExtra("root_id", 0));

        // Row 3 is note 19, which opens LiveSearchListActivity and not MainActivity.
        shadowOf(list).performItemClick(3);
        Intent live = shadowOf(library).getNextStartedActivity();
        assertEquals(LiveSearchListActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(19L, live.getLongExtra("note_id", 0));
    }

    @Test
    public void deepLinkObjectOpensItsNoteOnceSynced() {
        logInAndSync();
        // The object id arrives as a string extra.
        NotepadsLibraryActivity library = Robolectric.buildActivity(NotepadsLibraryActivity.class,
                new Intent().putExtra("object_to_open_id", "16")).setup().get();
        Intent note = shadowOf(library).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), note.getComponent().getClassName());
        // Note 16 opens as the parent page, under root 1.
        assertEquals(16L, note.getLongExtra("parent_id", 0));
        assertEquals(1L, note.getLongExtra("root_id", 0));

        // After a recreation nothing new is started, so the deep link opens only once and not on
        // every creation.
        library.recreate();
        assertNull(shadowOf(library).getNextStartedActivity());
    }
}
