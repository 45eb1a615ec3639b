/*
 * Walks through notepad pages in the main activity: the tiles a page shows, moving between pages
 * and back, and marking a page as favourite. Pages are opened through helpers shared with the
 * paragraph tests after a login and sync. Fragments are then looked up by their tags, and events
 * are counted by name and note id. One test rebuilds pages after returning and after recreation,
 * checking that each part's fragment exists exactly once. Another checks that a favourite appears
 * in the library list.
 */
package com.garlenor.threeclicks;

import static com.garlenor.threeclicks.ParagraphTest.buildPage;
import static com.garlenor.threeclicks.ParagraphTest.openPage;
import static com.garlenor.threeclicks.ParagraphTest.shownNoteId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.FragmentManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garlenor.threeclicks.activity.MainActivity;
import com.garlenor.threeclicks.activity.NotepadsLibraryActivity;
import com.garlenor.threeclicks.fragment.ContentFragment;
import com.garlenor.threeclicks.fragment.OneButtonFragment;
import com.garlenor.threeclicks.fragment.TwoButtonsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NotepadTest extends BackendTestBase {

    /**
     * Logs in, syncs, and opens note 1, the root page of notepad 1.
     */
    private static MainActivity openNotepad() {
        logInAndSync();
        return openPage(1, 1);
    }

    @Test
    public void tilesShowOneOrTwoARowAndPushPagesThatBackPops() {
        MainActivity main = openNotepad();
        FragmentManager fm = main.getFragmentManager();
        // Tags "2" and "5" hold single tiles, while "3_3" holds a row of two buttons.
        assertTrue(fm.findFragmentByTag("2") instanceof OneButtonFragment);
        assertTrue(fm.findFragmentByTag("3_3") instanceof TwoButtonsFragment);
        assertTrue(fm.findFragmentByTag("5") instanceof OneButtonFragment);
        assertTrue(countEvents("notebook_open", 1) > 0);

        // Tapping tile 5 pushes page 5, "Resources", and records the click and the page opening
        // under id 5.
        fm.findFragmentByTag("5").getView().findViewById(R.id.tile_btn).performClick();
        assertEquals(5, shownNoteId(main));
        assertEquals("Resources", main.getSupportActionBar().getTitle().toString());
        assertTrue(countEvents("tile_click", 5) > 0);
        assertTrue(countEvents("page_open", 5) > 0);

        // Home pops back to page 1 and records the close of page 5. A further back press on the
        // root finishes the activity.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertEquals(1, shownNoteId(main));
        assertTrue(countEvents("page_close", 5) > 0);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pageShowsEachPartOnceOnItsReturnAndAfterARotation() {
        logInAndSync();
        ActivityController<MainActivity> tools = buildPage(3, 1);
        // Moves from page 1 of notepad 3 to another page and pops back, so the first page's
        // fragments are shown again.
        tools.get().onNoteSelected(2, 1);
        shadowOf(Looper.getMainLooper()).idle();
        tools.get().getFragmentManager().popBackStack();
        // Returning must not add a second copy of the part "14" or its child "14_1".
        assertEquals(1, copies(tools.get(), "14"));
        assertEquals(1, copies(tools.get(), "14_1"));

        // After recreation, the content fragment and child "14_1" still exist once, and view 14
        // holds its 5 children with no duplicates.
        tools.recreate();
        assertEquals(1, copies(tools.get(), ContentFragment.TAG));
        assertEquals(1, copies(tools.get(), "14_1"));
        assertEquals(5, ((ViewGroup) tools.get().findViewById(14)).getChildCount());
        MainActivity resources = buildPage(5, 1).recreate().get();
        // The tag of the leaflet part combines 18 with the id of the first files-list element, so
        // the id is read from the database.
        long leaflet = ThreeClicksApp.getDaoSession().getFiles_list_elementDao().loadAll().get(0).getId();
        assertEquals(1, copies(resources, "18_" + leaflet));
        assertEquals(2, ((ViewGroup) resources.findViewById(18)).getChildCount());
    }

    /**
     * Runs pending fragment transactions first, then counts the fragments whose tag equals the
     * given one.
     */
    private static long copies(MainActivity main, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getFragmentManager().getFragments().stream().filter(f -> tag.equals(f.getTag())).count();
    }

    @Test
    public void pageIsMadeAFavouriteFromItsMenuButNotTheRoot() {
        MainActivity main = openNotepad();
        // The root page hides the favourite action.
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.action_favourite).isVisible());

        main.getFragmentManager().findFragmentByTag("5").getView().findViewById(R.id.tile_btn).performClick();
        // Called only to wait until page 5 is shown, before the menu is rebuilt for it.
        shownNoteId(main);
        main.invalidateOptionsMenu();
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_favourite).isVisible());
        // Each click toggles is_favourite on note 5, first on and then off again.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_favourite));
        assertTrue(ThreeClicksApp.getDaoSession().getNoteDao().load(5L).getIs_favourite());

        NotepadsLibraryActivity library = Robolectric.buildActivity(NotepadsLibraryActivity.class).setup().get();
        ListView list = library.findViewById(R.id.library_list_view);
        // Position 1 of the library list shows the new favourite "Resources".
        assertEquals("Resources", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.action_favourite);
        assertFalse(ThreeClicksApp.getDaoSession().getNoteDao().load(5L).getIs_favourite());
    }
}
