package com.garlenor.threeclicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlenor.threeclicks.activity.MainActivity;
import com.garlenor.threeclicks.activity.NotepadsLibraryActivity;
import com.garlenor.threeclicks.activity.SettingsActivity;
import com.garlenor.threeclicks.daogenerator.model.Files_list_element;
import com.garlenor.threeclicks.daogenerator.model.Files_list_elementDao;
import com.garlenor.threeclicks.daogenerator.model.NoteDao;
import com.garlenor.threeclicks.dialog.DiffSyncSummaryDialog;
import com.garlenor.threeclicks.dialog.WorkInProgressDialog;
import com.garlenor.threeclicks.dialog.note.TextParagraphDialog;
import com.garlenor.threeclicks.sync.DiffSyncService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class DiffSyncTest extends BackendTestBase {

    /**
     * Server timestamps are in seconds. A time 100 s ahead of now is newer than the full sync that
     * logInAndSync runs moments before, so notes stamped with it count as changed.
     */
    private final long later = System.currentTimeMillis() / 1000 + 100;

    /** A new note 46, note 10 renamed, note 41 deleted, all after the full sync. */
    private void changeLibrary() {
        // The new note is a deep copy of note 40, so it has all of that note's fields; only the
        // id, the title and both timestamps are replaced.
        ObjectNode note = data.note(40).deepCopy();
        note.put("id", 46).put("title", "Added").put("created_at", String.valueOf(later)).put("updated_at", String.valueOf(later));
        data.putNote(note);
        data.updateNote(10, n -> n.put("title", "Renamed").put("updated_at", String.valueOf(later)));
        // deleteNote also takes the deletion time, so the deletion falls after the full sync too.
        data.deleteNote(41, later);
    }

    /** Runs the diff sync that the app asked for, as the host runs a started service. */
    private static void runDiffSync() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the started-service queue. Intents for other services are taken and skipped, and
        // only the first DiffSyncService intent is created and started, with start id 1.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (DiffSyncService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(DiffSyncService.class, intent).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("no diff sync started");
    }

    /**
     * Returns the most recently shown dialog of the type: reduce keeps the last match, and null
     * means none of that type has been shown.
     */
    private static Dialog shown(Class<? extends Dialog> type) {
        return ShadowDialog.getShownDialogs().stream().filter(type::isInstance).reduce((a, b) -> b).orElse(null);
    }

    @Test
    public void pushUpdateAppliesTheChangesAndOpensTheNewsNote() {
        logInAndSync();
        changeLibrary();
        // The flag makes the library start a diff sync as it is created; the next assertion checks
        // that the library also clears it.
        prefs().edit().putBoolean("start_diff_sync_from_push_notification", true).commit();
        NotepadsLibraryActivity library = Robolectric.buildActivity(NotepadsLibraryActivity.class).setup().get();
        assertFalse(prefs().getBoolean("start_diff_sync_from_push_notification", true));
        runDiffSync();
        // Waits for the news note's dialog, which shows once the sync has applied the changes.
        pumpUntil(() -> shown(TextParagraphDialog.class) != null);

        NoteDao notes = ThreeClicksApp.getDaoSession().getNoteDao();
        assertEquals("Added", notes.load(46L).getTitle());
        assertEquals("Renamed", notes.load(10L).getTitle());
        assertNull(notes.load(41L));
        // Note 44 is the note the news button opens (see the parent_id check below), and it is
        // marked new; the renamed note 10 is not.
        assertTrue(notes.load(44L).getIs_new());
        assertNotEquals(Boolean.TRUE, notes.load(10L).getIs_new());
        Button newsButton = shown(TextParagraphDialog.class).findViewById(R.id.dialog_note_close_btn);
        assertEquals(data.news().get("popup_btn_text").asText(), newsButton.getText().toString());
        // A push-triggered sync shows the news note and not the summary dialog.
        assertNull(shown(DiffSyncSummaryDialog.class));

        newsButton.performClick();
        Intent link = shadowOf(library).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(44L, link.getLongExtra("parent_id", 0));

        // a tap on the push notification passes its type on instead
        Robolectric.buildActivity(NotepadsLibraryActivity.class, new Intent().putExtra("push_notification_type", "update")).setup();
        runDiffSync();
    }

    @Test
    public void settingsSyncCountsWhatChanged() {
        logInAndSync();
        changeLibrary();
        // The sync option in settings shows WorkInProgressDialog while the diff sync runs, and a
        // summary dialog at the end.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_sync_option).performClick();
        Dialog progress = shown(WorkInProgressDialog.class);
        assertTrue(progress.isShowing());
        runDiffSync();
        pumpUntil(() -> shown(DiffSyncSummaryDialog.class) != null);

        assertFalse(progress.isShowing());
        // its spinner stops with it
        View spinner = progress.findViewById(R.id.diff_sync_progress);
        // The spinner's rotation, read after the dialog closed, must stay the same through a
        // second of fake time; this shows its animation ended with the dialog.
        float stopped = spinner.getRotation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(stopped, spinner.getRotation(), 0);
        Dialog summary = shown(DiffSyncSummaryDialog.class);
        // changeLibrary changed one note of each kind: 46 inserted, 10 updated and 41 deleted. So
        // each line reads its label followed by 1.
        assertEquals(settings.getString(R.string.diff_sync_completed_description_inserted) + " 1",
                ((TextView) summary.findViewById(R.id.inserted_txt_view)).getText().toString());
        assertEquals(settings.getString(R.string.diff_sync_completed_description_updated) + " 1",
                ((TextView) summary.findViewById(R.id.updated_txt_view)).getText().toString());
        assertEquals(settings.getString(R.string.diff_sync_completed_description_deleted) + " 1",
                ((TextView) summary.findViewById(R.id.deleted_txt_view)).getText().toString());
    }

    @Test
    public void diffSyncDropsAStoredFileRowWithoutAName() {
        logInAndSync();
        Files_list_elementDao files = ThreeClicksApp.getDaoSession().getFiles_list_elementDao();
        Files_list_element nameless = new Files_list_element();
        nameless.setNote_id(18L);
        // The row has a note id but no name. The new updated_at on note 18 puts that note into the
        // diff sync.
        files.insert(nameless);
        data.updateNote(18, n -> n.put("updated_at", String.valueOf(later)));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_sync_option).performClick();
        runDiffSync();
        pumpUntil(() -> shown(DiffSyncSummaryDialog.class) != null);
        assertNull(files.load(nameless.getId()));
        // Only the nameless row is gone; the two rows that the full sync stored remain.
        assertEquals(2, files.count());
    }

    @Test
    public void changeBetweenPagesEndsInAnError() throws Exception {
        logInAndSync();
        // Changing eleven notes (10 to 19, and 40) gives the sync answer more than one page.
        for (long id = 10; id <= 19; id++) {
            data.updateNote(id, n -> n.put("updated_at", String.valueOf(later)));
        }
        data.updateNote(40, n -> n.put("updated_at", String.valueOf(later)));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_sync_option).performClick();
        Dialog progress = shown(WorkInProgressDialog.class);
        runDiffSync();
        // Waits on the real clock until the first /api/sync/ request has reached the server. The
        // next change therefore lands after the first page was asked for and before the later
        // pages.
        while (server.requests().stream().noneMatch(r -> r.path().startsWith("/api/sync/"))) {
            Thread.sleep(10);
        }
        // A still later stamp on note 42 changes the data while the sync is between pages.
        data.updateNote(42, n -> n.put("updated_at", String.valueOf(later + 1)));
        pumpUntil(() -> !progress.isShowing());

        // The sync ends in an error. The in-progress flag is cleared, note 10 keeps the title from
        // the full sync, and no summary is shown.
        assertFalse(prefs().getBoolean("is_diff_sync_in_progress", true));
        assertEquals("Welcome", ThreeClicksApp.getDaoSession().getNoteDao().load(10L).getTitle());
        assertNull(shown(DiffSyncSummaryDialog.class));
    }
}
