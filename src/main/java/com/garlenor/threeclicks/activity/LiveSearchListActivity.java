/*
 * Lists the entries of one note, given by the "note_id" extra, with a search field that filters
 * the list as the user types, and lets the user mark the note as a favourite from the action bar.
 * The note's favourite flag is read from the database in onCreate into mIsNoteFavourite, and
 * onPrepareOptionsMenu draws the icon from that field. favouriteUpdate toggles the flag, writes it
 * back and invalidates the menu so the icon is redrawn. A separate search view in the action bar
 * forwards submitted queries to SearchResultsActivity.
 */
package com.garlenor.threeclicks.activity;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.adapter.LiveSearchListAdapter;
import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.daogenerator.model.NoteDao;
import com.garlenor.threeclicks.utils.EventLogger;

public class LiveSearchListActivity extends ThreeClicksBaseActivityWithActionBar {

    private SearchView mLiveSearchInput;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private String mTitle;
    private long mNoteId;
    private LiveSearchListAdapter mAdapter;
    private boolean mIsNoteFavourite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_search_list);
        Intent intent = getIntent();
        mNoteId = intent.getLongExtra("note_id", 0);
        mTitle = intent.getStringExtra("title");

        ActionBar ab = getSupportActionBar();
        ab.setTitle(mTitle);
        ab.setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.contact_list_recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter builds its rows from the note id and title, and supplies the Filter that the
        // search field below calls.
        mAdapter = new LiveSearchListAdapter(mNoteId, mTitle, this);
        mRecyclerView.setAdapter(mAdapter);

        mLiveSearchInput = (SearchView) findViewById(R.id.search_input);
        // Replacing the close button's listener makes it collapse the field through
        // onActionViewCollapsed rather than run the SearchView's default action.
        View searchCloseBtn = mLiveSearchInput.findViewById(R.id.search_close_btn);
        searchCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLiveSearchInput.onActionViewCollapsed();
            }
        });

        mLiveSearchInput.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke, including one that empties the field, passes the text to the
                // adapter's filter.
                mAdapter.getFilter().filter(newText);
                return false;
            }
        });

        mLiveSearchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the collapsed field expands it, not just tapping its icon.
                mLiveSearchInput.setIconified(false);
            }
        });

        NoteDao noteDao = ThreeClicksApp.getDaoSession().getNoteDao();
        Note note = noteDao.queryBuilder().where(NoteDao.Properties.Id.eq(mNoteId)).unique();
        // A null flag in the database counts as not favourite.
        mIsNoteFavourite = note.getIs_favourite() != null ? note.getIs_favourite() : false;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.live_search_list_activity_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        EditText searchEditText = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setHintTextColor(Color.WHITE);
        searchEditText.setTextColor(Color.WHITE);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The searchable info of SearchResultsActivity routes queries submitted in the action bar
        // there, and the false returns below keep that default handling.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(getApplicationContext(), SearchResultsActivity.class)));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only the favourite case needs an icon change: invalidateOptionsMenu makes the menu be
        // created again from the resource, so after unmarking, the item shows the icon defined
        // there.
        if (mIsNoteFavourite) {
            MenuItem item = menu.findItem(R.id.action_favourite);
            item.setIcon(R.drawable.ic_added_fav);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemID = item.getItemId();
        switch (itemID) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_favourite:
                favouriteUpdate();
                break;
        }
        return true;
    }

    /**
     * Logs the click, re-reads the note by id, flips the flag, saves it, then invalidates the menu
     * so onPrepareOptionsMenu shows the new state; for example, false becomes true and the
     * added-favourite icon appears.
     */
    private void favouriteUpdate() {
        EventLogger.favouriteClickedEvent(mNoteId);
        NoteDao noteDao = ThreeClicksApp.getDaoSession().getNoteDao();
        Note note = noteDao.queryBuilder().where(NoteDao.Properties.Id.eq(mNoteId)).unique();
        if (mIsNoteFavourite) {
            mIsNoteFavourite = false;
        } else {
            mIsNoteFavourite = true;
        }
        note.setIs_favourite(mIsNoteFavourite);
        noteDao.update(note);
        invalidateOptionsMenu();
    }
}
