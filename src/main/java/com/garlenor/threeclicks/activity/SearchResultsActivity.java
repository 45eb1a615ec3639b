/*
 * Shows notes that match a keyword, searching either the whole note database or only the
 * descendants of given root notes. handleIntent reads the incoming intent: the platform search
 * action runs search over every note, and the custom action runs a subtree search that uses one
 * recursive SQL query on SQLite 3.8.3 or newer, and otherwise walks the tree level by level in
 * Java and then searches the collected ids. Every search path maps its cursor rows to lightweight
 * Note objects with the same six columns. Each path ends in loadResultsIntoListView, which binds
 * the list and decides where a tapped result opens. mSearchResultsListView is set in onCreate
 * before any search runs, because every path writes into it.
 */
package com.garlenor.threeclicks.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.adapter.SearchResultAdapter;
import com.garlenor.threeclicks.daogenerator.model.List_element_fieldDao;
import com.garlenor.threeclicks.daogenerator.model.Live_search_list_elementDao;
import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.daogenerator.model.NoteDao;
import com.garlenor.threeclicks.fragment.SearchParagraphFragment;
import com.garlenor.threeclicks.utils.EventLogger;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the search results after a user performed a keyword search. The keyword query string is passed via
 * {@link SearchManager} and intercepted by this class.
 */
public class SearchResultsActivity extends ThreeClicksBaseActivityWithActionBar {

    // views
    private ListView mSearchResultsListView;

    // adapter
    private SearchResultAdapter mSearchResultAdapter;

    /**
     * Looks up the list view before calling handleIntent, because every search path ends in
     * loadResultsIntoListView, which uses mSearchResultsListView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_results);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.search_results_title));
        actionBar.setDisplayHomeAsUpEnabled(true);

        mSearchResultsListView = (ListView) findViewById(R.id.search_results_list_view);

        // Get the intent, verify the action and get the query
        Intent intent = getIntent();
        handleIntent(intent);
    }

    /**
     * Runs the search for an intent delivered to an instance that is already running. Each search
     * installs a fresh adapter, so earlier results are replaced rather than added to.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * Returns true for every item, so the activity reports each menu selection as handled, not
     * only the home button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { // same behavior as pressing the hardware back button
            onBackPressed();
        }
        return true;
    }

    /**
     * Only two actions lead to a search. Any other action leaves the list without an adapter, so
     * it shows no results.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            search(query);
        } else if (SearchParagraphFragment.ACTION_THREECLICKS_CUSTOM_SEARCH.equals(intent.getAction())) {
            // The custom action carries the query, the root ids and an optional title under these
            // extra keys.
            String query = intent.getStringExtra("threeclicks_custom_search_input");
            String[] rootIds = intent.getStringArrayExtra("threeclicks_custom_search_root_ids");

            String title = intent.getStringExtra("search_result_text");
            // An empty title keeps the default search title set in onCreate.
            if (!"".equals(title)) {
                ActionBar actionBar = getSupportActionBar();
                actionBar.setTitle(title);
            }

            // With no root ids, nothing is searched and no adapter is set. This guard also keeps
            // makePlaceholders from being asked for zero placeholders.
            if(rootIds.length > 0) {
                // Common table expressions, which the single-query branch search relies on, exist
                // in SQLite only from 3.8.3. Older databases fall back to walking the tree level
                // by level.
                if(ThreeClicksHelper.isDbVersionNewEnough(ThreeClicksHelper.getSqLiteVersion(), "3.8.3")) {
                    searchBranchSQLiteV_3_8_3(query, rootIds);
                } else {
                    searchBranch(query, rootIds);
                }
            }
        }
    }

    /**
     * Performs the search query
     *
     * @param query the user's input query
     */
    private void search(String query) {
        // Doubling quotes keeps the user's text inside the quoted LIKE patterns built below.
        String safeQuery = escapeQuotes(query);
        // The LEFT JOINs keep notes that have no live search elements or fields, and DISTINCT
        // folds the repeated rows a note gets when several of its elements or fields match into
        // one row. A note matches when the text appears in its title or tags, in content_value for
        // text and audio notes, in header or footer for calculators, in question for surveys, or
        // in any linked element name or field value.
        String rawQuery = "SELECT DISTINCT n." + NoteDao.Properties.Id.columnName + ", n." + NoteDao.Properties.Title.columnName
                + ", n." + NoteDao.Properties.Parent_id.columnName + ", n." + NoteDao.Properties.Root_id.columnName
                + ", n." + NoteDao.Properties.Type.columnName + ", n." + NoteDao.Properties.Content_type.columnName
                + " FROM NOTE n "
                + " LEFT JOIN LIVE_SEARCH_LIST_ELEMENT j1 ON n." + NoteDao.Properties.Id.columnName + " = j1." + Live_search_list_elementDao.Properties.Note_id.columnName
                + " LEFT JOIN LIST_ELEMENT_FIELD j2 ON j1." + Live_search_list_elementDao.Properties.Id.columnName + " = j2." + List_element_fieldDao.Properties.List_element_id.columnName
                + " WHERE title LIKE '%" + safeQuery + "%' OR tags LIKE '%" + safeQuery + "%' OR "
                + "((content_type = 'text' OR content_type = 'audio') AND content_value LIKE '%" + safeQuery + "%') OR "
                + "(content_type = 'calculator' AND (header LIKE '%" + safeQuery + "%' OR footer LIKE '%" + safeQuery + "%')) OR "
                + "(content_type = 'survey' AND question LIKE '%" + safeQuery + "%') OR "
                + "(j1.name LIKE '%" + safeQuery + "%') OR "
                + "(j2.value LIKE '%" + safeQuery + "%')";
        // No selection arguments are passed because this query has no placeholders.
        Cursor cursor = ThreeClicksApp.getDaoSession().getDatabase().rawQuery(rawQuery, null);
        try {
            List<Note> results = new ArrayList<>();
            while (cursor.moveToNext()) {
                Note note = new Note();
                note.setTitle(cursor.getString(cursor.getColumnIndex(NoteDao.Properties.Title.columnName)));
                note.setId(cursor.getLong(cursor.getColumnIndex(NoteDao.Properties.Id.columnName)));
                note.setParent_id(cursor.getLong(cursor.getColumnIndex(NoteDao.Properties.Parent_id.columnName)));
                note.setRoot_id(cursor.getLong(cursor.getColumnIndex(NoteDao.Properties.Root_id.columnName)));
                note.setType(cursor.getString(cursor.getColumnIndex(NoteDao.Properties.Type.columnName)));
                note.setContent_type(cursor.getString(cursor.getColumnIndex(NoteDao.Properties.Content_type.columnName)));
                results.add(note);
            }

            // true marks a whole-database search, which selects the click event that gets logged.
            loadResultsIntoListView(results, query, true);
        } finally {
            cursor.close();
        }
    }

    /**
     * Performs the search query for a branch (subtree)
     *
     * First determine what notes to be searched
     * @param query the user's input query
     * @param rootIds - array of ids of notes to search
     */
    private void searchBranch(String query, String[] rootIds) {
        List<String> nodeIds = new ArrayList<>();

        // Collects every descendant id of the roots. The roots themselves are not included, so
        // they are never searched, the same as in the single-query branch search.
        findNotesToSearch(rootIds, nodeIds);

        // A root set with no descendants runs no search at all and shows no results.
        if(nodeIds.size() > 0) {
            searchInNotes(query, nodeIds.toArray(new String[0]));
        } else {
            loadResultsIntoListView(new ArrayList<Note>(), query, false);
        }
    }

    /**
     * Each call selects the children of parentIds, appends them to nodeIds and recurses with those
     * children, stopping at the first level that has none. Example: root 1 has children 2 and 3,
     * and 3 has child 4. The first call adds [2, 3], the second adds [4], and the third finds
     * nothing, which leaves nodeIds as [2, 3, 4].
     */
    private void findNotesToSearch(String[] parentIds, List<String> nodeIds)
    {
        String rawQuery = "SELECT " + NoteDao.Properties.Id.columnName
                + " FROM note WHERE "+ NoteDao.Properties.Parent_id.columnName + " IN (" + makePlaceholders(parentIds.length) + ")";

        // The parent ids are bound as selection arguments, one per placeholder, so the array
        // length must match the placeholder count.
        Cursor cursor = ThreeClicksApp.getDaoSession().getDatabase().rawQuery(rawQuery, parentIds);
        List<String> nodeIdsFromDb = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                long nodeId = cursor.getLong(cursor.getColumnIndex(NoteDao.Properties.Id.columnName));
                nodeIdsFromDb.add(String.valueOf(nodeId));
            }
        } finally {
            cursor.close();
        }

        // Recursing only on a non-empty level ends the walk and keeps makePlaceholders from
        // receiving zero.
        if(nodeIdsFromDb.size() > 0) {
            nodeIds.addAll(nodeIdsFromDb);
            findNotesToSearch(nodeIdsFromDb.toArray(new String[0]), nodeIds);
        }
    }

    private void searchInNotes(String query, String[] nodeIds) {
        String safeQuery = escapeQuotes(query);
        // Uses the same match conditions as search, but all of them sit inside one pair of
        // parentheses. This makes the id restriction apply to every OR branch; without them, any
        // note in the database matching a later branch would slip through.
        String rawQuery = "SELECT DISTINCT n." + NoteDao.Properties.Id.columnName + ", n." + NoteDao.Properties.Title.columnName
                + ", n." + NoteDao.Properties.Parent_id.columnName + ", n." + NoteDao.Properties.Root_id.columnName
                + ", n." + NoteDao.Properties.Type.columnName + ", n." + NoteDao.Properties.Content_type.columnName
                + " FROM note n"
                + " LEFT JOIN LIVE_SEARCH_LIST_ELEMENT j1 ON n." + NoteDao.Properties.Id.columnName + " = j1." + Live_search_list_elementDao.Properties.Note_id.columnName
                + " LEFT JOIN LIST_ELEMENT_FIELD j2 ON j1." + Live_search_list_elementDao.Properties.Id.columnName + " = j2." + List_element_fieldDao.Properties.List_element_id.columnName
                + " WHERE n." + NoteDao.Properties.Id.columnName + " IN (" + makePlaceholders(nodeIds.length) + ") AND"
                + " (title LIKE '%" + safeQuery + "%' OR tags LIKE '%" + safeQuery + "%' OR "
                + "((content_type = 'text' OR content_type = 'audio') AND content_value LIKE '%" + safeQuery + "%') OR "
                + "(content_type = 'calculator' AND (header LIKE '%" + safeQuery + "%' OR footer LIKE '%" + safeQuery + "%')) OR "
                + "(content_type = 'survey' AND question LIKE '%" + safeQuery + "%') OR "
                + "(j1.name LIKE '%" + safeQuery + "%') OR "
                + "(j2.value LIKE '%" + safeQuery + "%'))";

        // nodeIds fills the id placeholders in order. The LIKE patterns are inlined, so these are
        // the only arguments.
        Cursor cursor = ThreeClicksApp.getDaoSession().getDatabase().rawQuery(rawQuery, nodeIds);
        try {
            List<Note> results = new ArrayList<>();
            while (cursor.moveToNext()) {
                Note note = new Note();
                note.setTitle(cursor.getString(cursor.getColumnIndex(NoteDao.Properties.Title.columnName)));
                note.setId(cursor.getLong(cursor.getColumnIndex(NoteDao.Properties.Id.columnName)));
                note.setParent_id(cursor.getLong(cursor.getColumnIndex(NoteDao.Properties.Parent_id.columnName)));
                note.setRoot_id(cursor.getLong(cursor.getColumnIndex(NoteDao.Properties.Root_id.columnName)));
                note.setType(cursor.getString(cursor.getColumnIndex(NoteDao.Properties.Type.columnName)));
                note.setContent_type(cursor.getString(cursor.getColumnIndex(NoteDao.Properties.Content_type.columnName)));
                results.add(note);
            }

            // false marks a subtree search, which selects the subtree click event.
            loadResultsIntoListView(results, query, false);
        } finally {
            cursor.close();
        }
    }

    private void searchBranchSQLiteV_3_8_3(String query, String[] rootIds) {
        String safeQuery = escapeQuotes(query);
        // The anchor part selects the children of the roots, and the recursive part adds every
        // note whose parent is already in descendants, so the set grows one level at a time down
        // to the leaves. The CTE carries tags, content_value, header, footer and question because
        // the outer WHERE filters descendants rather than note. That is also why its
        // unparenthesised conditions never reach notes outside the subtree.
        String rawQuery = "WITH descendants AS (SELECT " + NoteDao.Properties.Id.columnName + ", " + NoteDao.Properties.Parent_id.columnName + ", " + NoteDao.Properties.Root_id.columnName + ", " + NoteDao.Properties.Title.columnName + ", " + NoteDao.Properties.Type.columnName + ", " + NoteDao.Properties.Tags.columnName + ", " + NoteDao.Properties.Content_type.columnName + ", " + NoteDao.Properties.Content_value.columnName + ", " + NoteDao.Properties.Header.columnName + ", " + NoteDao.Properties.Footer.columnName + ", " + NoteDao.Properties.Question.columnName + " FROM note WHERE " + NoteDao.Properties.Parent_id.columnName + " IN (" + makePlaceholders(rootIds.length) + ") UNION ALL SELECT n." + NoteDao.Properties.Id.columnName + ", n." + NoteDao.Properties.Parent_id.columnName + ", n." + NoteDao.Properties.Root_id.columnName + ", n." + NoteDao.Properties.Title.columnName + ", n." + NoteDao.Properties.Type.columnName + ", n." + NoteDao.Properties.Tags.columnName + ", n." + NoteDao.Properties.Content_type.columnName + ", n." + NoteDao.Properties.Content_value.columnName + ", n." + NoteDao.Properties.Header.columnName + ", n." + NoteDao.Properties.Footer.columnName + ", n." + NoteDao.Properties.Question.columnName + " FROM descendants AS d JOIN note n ON d." + NoteDao.Properties.Id.columnName + " = n." + NoteDao.Properties.Parent_id.columnName + ") SELECT DISTINCT  descendants." + NoteDao.Properties.Id.columnName + ",  descendants." + NoteDao.Properties.Title.columnName + ",  descendants." + NoteDao.Properties.Parent_id.columnName + ",  descendants." + NoteDao.Properties.Root_id.columnName + ",  descendants." + NoteDao.Properties.Type.columnName + ",  descendants." + NoteDao.Properties.Content_type.columnName+ " FROM descendants"
                + " LEFT JOIN LIVE_SEARCH_LIST_ELEMENT j1 ON descendants." + NoteDao.Properties.Id.columnName + " = j1." + Live_search_list_elementDao.Properties.Note_id.columnName
                + " LEFT JOIN LIST_ELEMENT_FIELD j2 ON j1." + Live_search_list_elementDao.Properties.Id.columnName + " = j2." + List_element_fieldDao.Properties.List_element_id.columnName
                + " WHERE title LIKE '%" + safeQuery + "%' OR tags LIKE '%" + safeQuery + "%' OR "
                + "((content_type = 'text' OR content_type = 'audio') AND content_value LIKE '%" + safeQuery + "%') OR "
                + "(content_type = 'calculator' AND (header LIKE '%" + safeQuery + "%' OR footer LIKE '%" + safeQuery + "%')) OR "
                + "(content_type = 'survey' AND question LIKE '%" + safeQuery + "%') OR "
                + "(j1.name LIKE '%" + safeQuery + "%') OR "
                + "(j2.value LIKE '%" + safeQuery + "%')";
        // rootIds fill the placeholders in the anchor SELECT, which are the only placeholders in
        // the query.
        Cursor cursor = ThreeClicksApp.getDaoSession().getDatabase().rawQuery(rawQuery, rootIds);
        try {
            List<Note> results = new ArrayList<>();
            while (cursor.moveToNext()) {
                Note note = new Note();
                note.setTitle(cursor.getString(cursor.getColumnIndex(NoteDao.Properties.Title.columnName)));
                note.setId(cursor.getLong(cursor.getColumnIndex(NoteDao.Properties.Id.columnName)));
                note.setParent_id(cursor.getLong(cursor.getColumnIndex(NoteDao.Properties.Parent_id.columnName)));
                note.setRoot_id(cursor.getLong(cursor.getColumnIndex(NoteDao.Properties.Root_id.columnName)));
                note.setType(cursor.getString(cursor.getColumnIndex(NoteDao.Properties.Type.columnName)));
                note.setContent_type(cursor.getString(cursor.getColumnIndex(NoteDao.Properties.Content_type.columnName)));
                results.add(note);
            }

            loadResultsIntoListView(results, query, false);
        } finally {
            cursor.close();
        }
    }

    /**
     * Sets up the custom adapter for the list view.
     *
     * @param results the notes in search results
     * @param query the user's query
     * @param isFullSearch flag to show that search was done in the full database and not in the sub-tree
     */
    private void loadResultsIntoListView(final List<Note> results, final String query, final boolean isFullSearch) {
        // Builds a new adapter on every call. The click listener below reads the same results list
        // by position, so position n in the list always refers to results.get(n).
        mSearchResultAdapter = new SearchResultAdapter(this, results);

        // set up list view
        mSearchResultsListView.setEmptyView(findViewById(R.id.search_results_list_view_empty));
        mSearchResultsListView.setAdapter(mSearchResultAdapter);
        mSearchResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long targetId;
                String type = results.get(position).getType();
                String content_type = results.get(position).getContent_type();
                // Tiles, roots and live search notes open themselves, and any other note opens at
                // its parent. Example: a text note with id 7 and parent 3 targets 3, so
                // MainActivity shows the parent with that note among its contents.
                if ("tile".equals(type) || "root".equals(type) || "live_search".equals(content_type)) {
                    targetId = results.get(position).getId();
                } else {
                    // other notes are opened through their parent note
                    targetId = results.get(position).getParent_id();
                }
                long rootId = results.get(position).getRoot_id();
                String title = results.get(position).getTitle();
                Intent intent;
                // Live search notes open in LiveSearchListActivity, keyed by note id and title.
                // Everything else opens in MainActivity with the target as parent_id, together
                // with the note's root_id.
                if ("live_search".equals(content_type))
                {
                    intent = new Intent(SearchResultsActivity.this, LiveSearchListActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("note_id", targetId);
                } else {
                    intent = new Intent(SearchResultsActivity.this, MainActivity.class);
                    intent.putExtra("parent_id", targetId);
                    intent.putExtra("root_id", rootId);
                }

                // The logged id is the target that was opened, which for ordinary notes is the
                // parent, not the matched note itself.
                if(isFullSearch) {
                    EventLogger.searchClickEvent(targetId, query);
                } else {
                    EventLogger.subtreeSearchClickEvent(targetId, query);
                }

                startActivity(intent);
            }
        });
    }

    /**
     * Builds a comma-separated list of len question marks for an SQL IN clause; for example, len 3
     * gives "?, ?, ?". len must be at least 1, since zero gives a negative initial capacity, which
     * StringBuilder rejects.
     */
    private String makePlaceholders(int len) {
        StringBuilder sb = new StringBuilder(len * 2 - 1);
        sb.append("?");
        for (int i = 1; i < len; i++) {
            sb.append(", ?");
        }
        return sb.toString();
    }

    // doubles single quotes so the input stays inside the SQL string literal
    private String escapeQuotes(String input) {
        // Example: it's becomes it''s, which SQL reads back as the single-quoted text it's. A null
        // input is returned as null.
        return input == null ? null : input.replace("'", "''");
    }
}
