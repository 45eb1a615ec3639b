/*
 * Shows the library as one flat ListView of section headers and notes, built from the database and
 * told apart by a type code per row. Tapping a note row opens that note in MainActivity, or in
 * LiveSearchListActivity for a live search. onCreate starts the first full sync when "is_synced"
 * is unset. Otherwise it starts a diff sync if a push notification asked for one, and then opens
 * any deep-linked note. While the activity is resumed, a local broadcast receiver reloads the list
 * after each sync. After a full sync it also ends the progress dialog and unbinds the service;
 * after a diff sync it can show a news note.
 */
package com.garlenor.threeclicks.activity;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garlenor.threeclicks.OnNoteSelectedListener;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.activity.base.ThreeClicksSyncBaseActivity;
import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.daogenerator.model.NoteDao;
import com.garlenor.threeclicks.dialog.note.AudioParagraphDialog;
import com.garlenor.threeclicks.dialog.note.ImageParagraphDialog;
import com.garlenor.threeclicks.dialog.note.SurveyParagraphDialog;
import com.garlenor.threeclicks.dialog.note.TextParagraphDialog;
import com.garlenor.threeclicks.dialog.note.VideoParagraphDialog;
import com.garlenor.threeclicks.fragment.ContentFragment;
import com.garlenor.threeclicks.fragment.ImageParagraphFragment;
import com.garlenor.threeclicks.ui.LibraryItemTextView;
import com.garlenor.threeclicks.utils.Consts;
import com.garlenor.threeclicks.utils.EventLogger;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The library: the favourite notes, the new notes and the notepads, each list under its header.
 * It starts the first full sync after login and a diff sync asked for by a push notification,
 * and shows the news note of a diff sync.
 */
public class NotepadsLibraryActivity extends ThreeClicksSyncBaseActivity
        implements OnNoteSelectedListener, ImageParagraphFragment.OnImageZoomedListener {

    /**
     * The shared "prefs" store, which holds is_synced and the pending diff sync flag.
     */
    private SharedPreferences mPrefs;
    /**
     * A new receiver is created and registered in each onResume and unregistered in onPause.
     */
    private BroadcastReceiver mSyncBroadcastReceiver;
    /**
     * The deep link's note id as a string, or null. It is cleared after one attempt, so the note
     * opens at most once.
     */
    private String mObjectToOpenId;

    // One entry per row: its type (Consts list types) and its note, null for a header
    private final List<Integer> mItemTypes = new ArrayList<>();
    /**
     * This list is parallel to mItemTypes: the same index describes the same row, and null marks a
     * header row.
     */
    private final List<Note> mItemNotes = new ArrayList<>();
    private BaseAdapter mLibraryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notepads_library);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        mPrefs = getSharedPreferences("prefs", MODE_PRIVATE);
        mObjectToOpenId = getIntent().getStringExtra("object_to_open_id");

        ListView libraryListView = (ListView) findViewById(R.id.library_list_view);
        mLibraryAdapter = new LibraryAdapter();
        libraryListView.setAdapter(mLibraryAdapter);
        libraryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows hold null here and are disabled by the adapter; this check keeps a
                // tap on them from reaching openNote.
                if (mItemNotes.get(position) != null) {
                    openNote(mItemNotes.get(position));
                }
            }
        });

        // Before the first sync there is no data, so the deep link waits until the BROADCAST_SYNC
        // receiver calls openObjectToOpen.
        if (!mPrefs.getBoolean("is_synced", false)) {
            ThreeClicksHelper.startSyncService(this, mSyncServiceConnection);
        } else {
            // A diff sync starts on either signal: a flag stored earlier, or a launch intent whose
            // push type is "update".
            if (mPrefs.getBoolean("start_diff_sync_from_push_notification", false)
                    || "update".equals(getIntent().getStringExtra("push_notification_type"))) {
                // The flag is cleared before the sync starts, so the next onCreate does not start
                // it again.
                mPrefs.edit().putBoolean("start_diff_sync_from_push_notification", false).commit();
                ThreeClicksHelper.startDiffSyncService(this, false);
            }
            // The data is already synced here, so the deep link can open at once.
            openObjectToOpen();
        }

        ThreeClicksHelper.checkVersion(this, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so it matches the database each time the screen
        // returns.
        loadLibrary();

        IntentFilter syncFilter = new IntentFilter("com.garlenor.threeclicks.utils.BROADCAST_SYNC");
        // One receiver handles both the full sync and the diff sync broadcasts.
        syncFilter.addAction("com.garlenor.threeclicks.utils.BROADCAST_DIFF_SYNC");
        mSyncBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both sync kinds reload the list before any further handling.
                loadLibrary();
                if ("com.garlenor.threeclicks.utils.BROADCAST_SYNC".equals(intent.getAction())) {
                    if (mSyncInProgressDialog != null) {
                        // A full bar ends the dialog's polling thread, which the unbind below
                        // would leave waiting for the service's progress.
                        ProgressBar syncProgressBar = (ProgressBar) mSyncInProgressDialog.findViewById(R.id.sync_progress_bar);
                        syncProgressBar.setProgress(syncProgressBar.getMax());
                        mSyncInProgressDialog.dismiss();
                    }
                    // Unbound once synced, so a later bind (Settings' reset and sync) gets a new
                    // service, whose onBind syncs.
                    if (mSyncServiceBound) {
                        unbindService(mSyncServiceConnection);
                        mSyncServiceBound = false;
                    }
                    // This is where a deep link that arrived before the first sync is opened.
                    openObjectToOpen();
                } else if (intent.hasExtra("push_notification_note_id")) {
                    showNewsNote(intent.getLongExtra("push_notification_note_id", 0),
                            intent.getStringExtra("push_notification_btn_txt"),
                            intent.getStringExtra("push_notification_btn_link"));
                }
                // Downloads of files and media start after both kinds of sync.
                ThreeClicksHelper.downloadFilesListElementsAndMediaFiles(NotepadsLibraryActivity.this);
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent inside this process. One sent while
        // the activity is paused is missed, but onResume's loadLibrary still shows the synced
        // data.
        LocalBroadcastManager.getInstance(this).registerReceiver(mSyncBroadcastReceiver, syncFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncBroadcastReceiver);
    }

    /**
     * The sections are rebuilt from scratch in this order: favourites, new notes, then notepads.
     * For example, 2 favourites, 0 new notes and 3 notepads give 7 rows: a favourites header, 2
     * notes, a notepads header and 3 notes. A note may appear in more than one section.
     */
    private void loadLibrary() {
        NoteDao noteDao = ThreeClicksApp.getDaoSession().getNoteDao();
        mItemTypes.clear();
        mItemNotes.clear();
        addItems(Consts.FAVOURITE_NOTEPADS_LIST_HEADER, Consts.FAVOURITE_NOTEPAD_ITEM,
                noteDao.queryBuilder().where(NoteDao.Properties.Is_favourite.eq(true)).list());
        addItems(Consts.NEW_NOTEPADS_LIST_HEADER, Consts.NEW_NOTEPAD_ITEM,
                noteDao.queryBuilder().where(NoteDao.Properties.Is_new.eq(true)).list());
        addItems(Consts.NOTEPADS_LIST_HEADER, Consts.NOTEPAD_ITEM,
                noteDao.queryBuilder().where(NoteDao.Properties.Type.eq("root")).orderAsc(NoteDao.Properties.Position).list());
        mLibraryAdapter.notifyDataSetChanged();
    }

    /**
     * Adds a header and its notes; a list with no notes gets no header.
     */
    private void addItems(int headerType, int itemType, List<Note> notes) {
        // Notes are added even when the list is empty, but the loop then adds nothing, so an empty
        // section leaves no rows.
        if (!notes.isEmpty()) {
            mItemTypes.add(headerType);
            mItemNotes.add(null);
        }
        for (Note note : notes) {
            mItemTypes.add(itemType);
            mItemNotes.add(note);
        }
    }

    private void openNote(Note note) {
        // Live search notes open their own list screen, given the note's id and title.
        if ("live_search".equals(note.getContent_type())) {
            Intent intent = new Intent(this, LiveSearchListActivity.class);
            intent.putExtra("note_id", note.getId());
            intent.putExtra("title", note.getTitle());
            startActivity(intent);
        } else {
            // a notepad is its own root
            onNoteSelected(note.getId(), "root".equals(note.getType()) ? note.getId() : note.getRoot_id());
        }
    }

    /**
     * Opens the note of a deep link's objectID once, when the library is synced.
     */
    private void openObjectToOpen() {
        if (mObjectToOpenId != null) {
            try {
                // load returns null for an unknown id, and then nothing opens.
                Note note = ThreeClicksApp.getDaoSession().getNoteDao().load(Long.parseLong(mObjectToOpenId));
                if (note != null) {
                    openNote(note);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The id is cleared whether or not a note was found.
            mObjectToOpenId = null;
        }
    }

    private void showNewsNote(long noteId, String btnText, String btnLink) {
        Note note = ThreeClicksApp.getDaoSession().getNoteDao().load(noteId);
        // An unknown news note id shows nothing.
        if (note == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putLong(ContentFragment.NOTE_ID, note.getId());
        args.putString(ContentFragment.TITLE, note.getTitle());
        // A null title_hidden counts as not hidden.
        args.putBoolean(ContentFragment.TITLE_HIDDEN, note.getTitle_hidden() != null && note.getTitle_hidden());
        args.putString(ContentFragment.CONTENT_VALUE, note.getContent_value());
        args.putString(ContentFragment.PHOTO_URI, note.getPhoto_uri());
        args.putString(ContentFragment.PHOTO_REMOTE_URL, note.getContent_value());
        args.putString(ContentFragment.PHOTO_LINK, note.getPhoto_link());
        args.putString(ContentFragment.AUDIO_URI, note.getAudio_uri());
        // A null download id is passed as 0.
        args.putLong(ContentFragment.DOWNLOAD_ID, note.getDownload_id() != null ? note.getDownload_id() : 0);
        args.putString(ContentFragment.VIDEO_THUMBNAIL_URI, note.getVideo_thumbnail());
        args.putString(ContentFragment.VIDEO_THUMBNAIL_REMOTE_URL, note.getVideo_thumbnail_remote_url());
        args.putString(ContentFragment.SURVEY_QUESTION, note.getQuestion());
        args.putString(ContentFragment.SURVEY_SUMMARY, note.getQuestion_summary());
        // The push notification's button text and link are passed under their own keys next to the
        // note fields.
        args.putString("push_notification_btn_txt", btnText);
        args.putString("push_notification_btn_link", btnLink);

        String contentType = note.getContent_type();
        // A note whose content type is none of the five, such as "live_search" or null, gets no
        // dialog.
        if ("text".equals(contentType)) {
            new TextParagraphDialog(this, args).show();
        } else if ("image".equals(contentType)) {
            new ImageParagraphDialog(this, args).show();
        } else if ("audio".equals(contentType)) {
            new AudioParagraphDialog(this, args).show();
        } else if ("video".equals(contentType)) {
            new VideoParagraphDialog(this, args).show();
        } else if ("survey".equals(contentType)) {
            new SurveyParagraphDialog(this, args).show();
        }
    }

    @Override
    public void onNoteSelected(long noteId, long rootId) {
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity gets the chosen note as parent_id, together with the root of its notepad.
        intent.putExtra("parent_id", noteId);
        intent.putExtra("root_id", rootId);
        startActivity(intent);
    }

    @Override
    public void onImageZoomed(long noteId, String imageUri, String imageRemoteUrl) {
        ThreeClicksHelper.openGalleryActivity(noteId, imageUri, imageRemoteUrl, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notepads_library_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Queries typed into the SearchView are sent to SearchResultsActivity through its
        // searchable info.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(
                new ComponentName(getApplicationContext(), SearchResultsActivity.class)));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // The search item only logs an event here.
            EventLogger.searchOpenEvent();
        } else if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        // Every item counts as handled, including unknown ones.
        return true;
    }

    /**
     * Reads the two parallel lists of the activity directly, so notifyDataSetChanged must follow
     * any change to them, as loadLibrary does.
     */
    private class LibraryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes from the types list, which always has the same size as the notes
            // list.
            return mItemTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemNotes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Android requires getItemViewType to return a value from 0 to 5 here. Every Consts
            // list type used in mItemTypes must lie in that range.
            return 6;
        }

        @Override
        public int getItemViewType(int position) {
            return mItemTypes.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows cannot be clicked or selected.
            return mItemNotes.get(position) != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row type uses the same layout, so any recycled view can be cast and filled
            // again.
            LibraryItemTextView itemView = convertView != null ? (LibraryItemTextView) convertView
                    : (LibraryItemTextView) getLayoutInflater().inflate(R.layout.library_item_row, parent, false);
            Note note = mItemNotes.get(position);
            switch (mItemTypes.get(position)) {
                case Consts.FAVOURITE_NOTEPADS_LIST_HEADER:
                    itemView.setText(R.string.library_favourites_header);
                    break;
                case Consts.NEW_NOTEPADS_LIST_HEADER:
                    itemView.setText(R.string.library_new_notes_header);
                    break;
                case Consts.NOTEPADS_LIST_HEADER:
                    itemView.setText(R.string.library_notepads_header);
                    break;
                default:
                    // Only note rows reach this branch, so note is not null here.
                    itemView.setText(note.getTitle());
            }
            // headers: white on the theme colour; notes: black on the background colour
            itemView.setTextColor(note == null ? Color.WHITE : Color.BLACK);
            // The background is reset on every bind, so a recycled view never keeps the colours of
            // its earlier row type.
            itemView.setBackgroundColor(ContextCompat.getColor(NotepadsLibraryActivity.this,
                    note == null ? R.color.three_clicks_theme_color : R.color.three_clicks_background));
            return itemView;
        }
    }
}
