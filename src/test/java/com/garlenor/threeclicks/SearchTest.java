/*
 * Covers three search paths against synced data. The live-search list filters contacts and opens
 * an entry whose fields start dial, mail, map and SMS intents. A keyword search arrives through a
 * system search intent, and a search paragraph searches only its own subtree. titles reads rows
 * through the adapter, and installHandler registers a resolver so the intents the app fires have a
 * handler.
 */
package com.garlenor.threeclicks;

import static com.garlenor.threeclicks.ParagraphTest.openPage;
import static com.garlenor.threeclicks.ParagraphTest.paragraph;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.garlenor.threeclicks.activity.LiveSearchElementActivity;
import com.garlenor.threeclicks.activity.LiveSearchListActivity;
import com.garlenor.threeclicks.activity.MainActivity;
import com.garlenor.threeclicks.activity.SearchResultsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class SearchTest extends BackendTestBase {

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Passing a null convertView inflates every row, so all titles are read, not only the
        // visible ones; each row must be a TextView.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return titles;
    }

    /** An app on the device that handles this intent, as the host would have. */
    static void installHandler(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // Deriving the package from the scheme keeps handlers distinct, for example handler.tel
        // and handler.mailto.
        info.activityInfo.packageName = "handler." + intent.getScheme();
        info.activityInfo.name = "Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void liveSearchListFiltersByNameThenFieldAndContactsAnEntry() {
        logInAndSync();
        LiveSearchListActivity list = Robolectric.buildActivity(LiveSearchListActivity.class,
                new Intent().putExtra("note_id", 19L).putExtra("title", "Contacts")).setup().get();
        RecyclerView rows = list.findViewById(R.id.contact_list_recycler_view);
        // Unfiltered, note 19 lists three entries.
        assertEquals(3, rows.getAdapter().getItemCount());
        SearchView filter = list.findViewById(R.id.search_input);
        // Submitting false only changes the text. The list updates later, hence the wait; "roo"
        // matches one entry.
        filter.setQuery("roo", false);
        pumpUntil(() -> rows.getAdapter().getItemCount() == 1);
        // "5550" matches a phone field rather than a name, so the single row must show Pharmacy
        // with that field's value.
        filter.setQuery("5550", false);
        pumpUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1
                && "Pharmacy".equals(((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString()));
        assertEquals("+48225550000", ((TextView) rows.getChildAt(0).findViewById(R.id.matching_field_value_text)).getText().toString());

        // The menu's favourite flag is stored on note 19 itself.
        shadowOf(list).clickMenuItem(R.id.action_favourite);
        assertTrue(ThreeClicksApp.getDaoSession().getNoteDao().load(19L).getIs_favourite());

        filter.setQuery("cardio", false);
        pumpUntil(() -> rows.getChildCount() == 1
                && "Cardiology clinic".equals(((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString()));
        rows.getChildAt(0).performClick();
        LiveSearchElementActivity entry = Robolectric.buildActivity(LiveSearchElementActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        RecyclerView fields = entry.findViewById(R.id.list_element_recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        // Each expectation is an action and a data URI joined by one space. split with limit 2
        // keeps any further text in the URI, and the mailto address part is empty.
        String[] expected = {Intent.ACTION_DIAL + " tel:+48221234567", Intent.ACTION_SENDTO + " mailto:",
                Intent.ACTION_VIEW + " geo:0,0?q=ul.%20Szpitalna%201%2C%20Warszawa", Intent.ACTION_SENDTO + " sms:+48601234567"};
        for (int i = 0; i < expected.length; i++) {
            String[] actionAndData = expected[i].split(" ", 2);
            // The handler is installed before each click, so that field's intent resolves.
            installHandler(new Intent(actionAndData[0], Uri.parse(actionAndData[1])));
            // Scrolling first is needed because findViewHolderForAdapterPosition returns null for
            // rows not laid out.
            fields.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            fields.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent action = shadowOf(entry).getNextStartedActivity();
            assertEquals(expected[i], action.getAction() + " " + action.getData());
        }
    }

    @Test
    public void keywordSearchFindsNotesAndOpensThem() {
        logInAndSync();
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "risk")).setup().get();
        ListView list = results.findViewById(R.id.search_results_list_view);
        // The list of titles is the failure message.
        assertTrue(titles(list).toString(), titles(list).contains("Risk calculator"));
        shadowOf(list).performItemClick(titles(list).indexOf("Risk calculator"));
        Intent open = shadowOf(results).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The result opens MainActivity on parent 3 and records at least one search_click event.
        assertEquals(3L, open.getLongExtra("parent_id", 0));
        assertTrue(countEvents("search_click") > 0);
    }

    @Test
    public void searchParagraphSearchesItsSubtrees() {
        logInAndSync();
        MainActivity main = openPage(3, 1);
        View search = paragraph(main, 15);
        ((EditText) search.findViewById(R.id.search_input)).setText("pharmacy");
        search.findViewById(R.id.search_icon).performClick();
        Intent subtree = shadowOf(main).getNextStartedActivity();
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, subtree).setup().get();
        ListView list = results.findViewById(R.id.search_results_list_view);
        // Only Contacts matches in page 3's subtree, even though Pharmacy is an entry inside it.
        assertEquals(List.of("Contacts"), titles(list));
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(results).getNextStartedActivity();
        // A live-search result opens the list activity rather than MainActivity.
        assertEquals(LiveSearchListActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(countEvents("subtree_search_open") > 0 && countEvents("subtree_search_click") > 0);
    }
}
