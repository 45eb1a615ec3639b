/*
 * Builds a scrolling page for one note. The note id and root id come from the fragment arguments,
 * the note is read through the DAO session, and the host activity is told its id, root and title.
 * A tile or root note shows its children sorted by position, while any other note shows only
 * itself. Each shown element becomes a child fragment added under one vertical LinearLayout inside
 * the ScrollView, chosen by element type and content type; tiles and live_search paragraphs go
 * through drawButtons, which may pair two neighbours into one row. A qualifying splashscreen
 * paragraph draws nothing but leaves a bundle that onViewCreated uses to start
 * InternalSplashScreenActivity, and the options menu adds a search view and a favourite toggle
 * that is written back to the note.
 */
package com.garlenor.threeclicks.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.SearchView;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.activity.InternalSplashScreenActivity;
import com.garlenor.threeclicks.activity.SearchResultsActivity;
import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.daogenerator.model.NoteDao;
import com.garlenor.threeclicks.utils.Consts;
import com.garlenor.threeclicks.utils.EventLogger;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ContentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ContentFragment extends Fragment {

    public static final String TAG = ContentFragment.class.getName();
    /**
     * Host activity, cast in onAttach; it receives the shown note's id, root and title, and the
     * up-navigation request.
     */
    private OnContentChangedListener mListener;


    /**
     * Argument keys under which onCreateView, drawFullButton and drawHalfButtons copy note fields
     * into each child fragment's bundle.
     */
    public static final String NOTE_ID = "note_id";
    public static final String TITLE = "title";
    public static final String TITLE_HIDDEN = "title_hidden";
    public static final String CONTENT_VALUE = "content_value";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String AUTHOR = "author";
    public static final String CERTIFIED_BY = "certified_by";
    public static final String PHOTO_URI = "photo_uri";
    public static final String PHOTO_LINK = "photo_link";
    public static final String PHOTO_REMOTE_URL = "photo_remote_url";
    /**
     * Splashscreen keys go into mSplashScreenBundle, which becomes the extras of
     * InternalSplashScreenActivity rather than a child fragment's arguments.
     */
    public static final String SPLASHSCREEN_URI = "splashscreen_uri";
    public static final String SPLASHSCREEN_REMOTE_URL = "splashscreen_remote_url";

    /**
     * Filled only for the survey and search content types; the search description is taken from
     * the note header.
     */
    public static final String SURVEY_QUESTION = "survey_question";
    public static final String SURVEY_SUMMARY = "survey_summary";
    public static final String SEARCH_DESCRIPTION = "search_description";
    public static final String SEARCH_PLACEHOLDER = "search_placeholder";
    public static final String SEARCH_RESULT_TEXT = "search_result_text";

    /**
     * Calculator, video and audio keys; DOWNLOAD_ID is stored as 0 when the note has no download
     * id.
     */
    public static final String CALC_HEADER = "calc_header";
    public static final String CALC_FOOTER = "calc_footer";
    public static final String CALC_RESULT_FORMULA = "calc_result_formula";
    public static final String VIDEO_THUMBNAIL_URI = "video_thumbnail_uri";
    public static final String VIDEO_THUMBNAIL_REMOTE_URL = "video_thumbnail_remote_url";
    public static final String AUDIO_URI = "audio_uri";
    public static final String DOWNLOAD_ID = "download_id";

    /** Either one/two button parametres */
    public static final String FIRST_BUTTON_ID = "first_button_id";
    /**
     * FIRST_* describe the left or only button and SECOND_* the right one, which is filled only
     * when drawHalfButtons has a partner; ROOT_ID carries the root the buttons belong to.
     */
    public static final String FIRST_BUTTON_TEXT = "first_button_text";
    public static final String FIRST_BUTTON_PHOTO_URI = "first_button_photo_uri";
    public static final String FIRST_BUTTON_PHOTO_REMOTE_URL = "first_button_photo_remote_url";
    public static final String FIRST_BUTTON_TYPE = "first_button_type";
    public static final String FIRST_BUTTON_TITLE_HIDDEN = "first_button_title_hidden";
    public static final String SECOND_BUTTON_ID = "second_button_id";
    public static final String SECOND_BUTTON_TEXT = "second_button_text";
    public static final String SECOND_BUTTON_PHOTO_URI = "second_button_photo_uri";
    public static final String SECOND_BUTTON_PHOTO_REMOTE_URL = "second_button_photo_remote_url";
    public static final String SECOND_BUTTON_TYPE = "second_button_type";
    public static final String SECOND_BUTTON_TITLE_HIDDEN = "second_title_button_hidden";
    public static final String ROOT_ID = "root_id";

    /**
     * Notes drawn by onCreateView, in order; drawButtons looks one element ahead in this list to
     * pair neighbours.
     */
    private List<Note> mElements;
    private ScrollView mContentScrollView;
    /**
     * Read from the "parent_id" argument, not from NOTE_ID.
     */
    private long mNoteId;
    /**
     * Read from "root_id"; when it is 0 the button bundles get mNoteId as ROOT_ID instead.
     */
    private long mRootId;
    /**
     * onPrepareOptionsMenu picks the favourite icon from this, and favouriteUpdate flips and
     * stores it; a null flag on the note counts as false.
     */
    private boolean mIsNoteFavourite;
    /**
     * Set in onCreateView when a splashscreen paragraph qualifies, consumed and cleared in
     * onViewCreated; if several qualify, the last one's bundle wins.
     */
    private boolean mShowSplashscreen;
    private Bundle mSplashScreenBundle;
    /**
     * Becomes true after the first view is built; checkIfShowSplashscreen then returns false
     * without touching the counters, so a view rebuilt on the same instance never reopens the
     * splash screen.
     */
    private boolean mFragmentAlreadyLoaded;

    /**
     * The framework recreates fragments through this constructor, so all input travels in the
     * arguments bundle set by newInstance.
     */
    public ContentFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param args for ContentFragment
     * @return A new instance of fragment ContentFragment.
     */
    public static ContentFragment newInstance(Bundle args) {
        // The bundle must carry "parent_id" and "root_id" longs, read back in onCreateView; a
        // missing key reads as 0.
        ContentFragment fragment = new ContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not invoke this fragment's onCreateOptionsMenu,
        // onPrepareOptionsMenu or onOptionsItemSelected.
        setHasOptionsMenu(true);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time when the host lacks the listener, before onCreateView or up
            // navigation would need it.
            mListener = (OnContentChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + OnContentChangedListener.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, container, false);
        mContentScrollView = (ScrollView) view.findViewById(R.id.content_scroll_view);

        // Create new linear layout to contain over linear layout with paragraphs
        LinearLayout topLinearLayout = new LinearLayout(getActivity());
        topLinearLayout.setOrientation(LinearLayout.VERTICAL);
        // Fixed id given to the container so every child fragment transaction below can target it
        // by id.
        int layoutId = 111111;
        topLinearLayout.setId(layoutId);

        Bundle args = getArguments();
        mNoteId = args.getLong("parent_id");
        mRootId = args.getLong("root_id");
        // If no note has this id the list is empty and get(0) throws IndexOutOfBoundsException.
        Note selectedNote = ThreeClicksApp.getDaoSession().getNoteDao().queryBuilder()
                .where(NoteDao.Properties.Id.eq(mNoteId)).list().get(0);

        // We want to update ContentFragment toolbar title
        mListener.onContentChanged(selectedNote.getId(), selectedNote.getRoot_id(),
                selectedNote.getTitle());

        mIsNoteFavourite = selectedNote.getIs_favourite() != null ?
                selectedNote.getIs_favourite() : false;

        String noteType = selectedNote.getType();
        // We load mElements from database only when type is tile or root, otherwise we
        // only show the selected paragraph itself. All that because
        // we use child items list to logic in drawButtons function
        if ("tile".equals(noteType) ||
                "root".equals(noteType)) {
            // A tile or root with no children leaves the list empty, and the page then shows only
            // the empty layout.
            loadChildItems(mNoteId);
        } else {
            // We deal with paragraph
            mElements = new ArrayList<>();
            mElements.add(selectedNote);
        }

        // Draw every element from linear layout
        for (int i = 0; i < mElements.size(); i++) {
            Note elem = mElements.get(i);
            Bundle elemBundle = new Bundle();

            if ("paragraph".equals(elem.getType())) {
                // Called with the same tag the element's fragment is added under below, for every
                // paragraph content type, including splashscreen and unknown types that add
                // nothing.
                ThreeClicksHelper.removeEarlierFragment(getFragmentManager(), elem.getId().toString());
                String contentType = elem.getContent_type();
                // Fields common to every paragraph; each branch below adds the fields of its own
                // content type.
                elemBundle.putString(CONTENT_VALUE, elem.getContent_value());
                elemBundle.putString(AUTHOR, elem.getAuthor());
                elemBundle.putString(CERTIFIED_BY, elem.getCertified_by());
                elemBundle.putString(CREATED_AT, elem.getCreated_at());
                elemBundle.putString(UPDATED_AT, elem.getUpdated_at());
                elemBundle.putString(TITLE, elem.getTitle());
                elemBundle.putBoolean(TITLE_HIDDEN, elem.getTitle_hidden());
                elemBundle.putLong(NOTE_ID, elem.getId());
                if ("text".equals(contentType)) {
                    TextParagraphFragment textParagraphFragment =
                            TextParagraphFragment.newInstance(elemBundle);

                    // Every child is added to the top layout with the note id as tag; commit is
                    // asynchronous, so the fragments attach after this method has returned the
                    // view.
                    getFragmentManager().beginTransaction()
                            .add(topLinearLayout.getId(), textParagraphFragment, elem.getId().toString())
                            .commit();

                } else if ("image".equals(contentType)) {
                    elemBundle.putString(PHOTO_URI, elem.getPhoto_uri());
                    // Image paragraphs keep their remote URL in content_value, as tiles and
                    // splashscreens do.
                    elemBundle.putString(PHOTO_REMOTE_URL, elem.getContent_value());
                    elemBundle.putString(PHOTO_LINK, elem.getPhoto_link());

                    // Supply notes selector form, as a bundle of arguments
                    ImageParagraphFragment imageParagraphFragment =
                            ImageParagraphFragment.newInstance(elemBundle);

                    getFragmentManager().beginTransaction()
                            .add(topLinearLayout.getId(), imageParagraphFragment, elem.getId().toString())
                            .commit();

                } else if ("calculator".equals(contentType)) {
                    Log.d(TAG, "Calculator displayed - id: " + elem.getId());

                    elemBundle.putString(CALC_HEADER, elem.getHeader());
                    elemBundle.putString(CALC_FOOTER, elem.getFooter());
                    elemBundle.putString(CALC_RESULT_FORMULA, elem.getResult_formula());

                    // Supply notes selector form, as a bundle of arguments
                    CalculatorFragment calculatorFragment =
                            CalculatorFragment.newInstance(elemBundle);

                    getFragmentManager().beginTransaction()
                            .add(topLinearLayout.getId(), calculatorFragment, elem.getId().toString())
                            .commit();

                } else if ("survey".equals(contentType)) {
                    // Supply notes selector form, as a bundle of arguments
                    elemBundle.putString(SURVEY_QUESTION, elem.getQuestion());
                    elemBundle.putString(SURVEY_SUMMARY, elem.getQuestion_summary());

                    SurveyParagraphFragment surveyParagraphFragment =
                            SurveyParagraphFragment.newInstance(elemBundle);

                    getFragmentManager().beginTransaction()
                            .add(topLinearLayout.getId(), surveyParagraphFragment, elem.getId().toString())
                            .commit();

                } else if ("video".equals(contentType)) {
                    elemBundle.putString(VIDEO_THUMBNAIL_URI, elem.getVideo_thumbnail());
                    elemBundle.putString(VIDEO_THUMBNAIL_REMOTE_URL, elem.getVideo_thumbnail_remote_url());

                    Long downloadId = elem.getDownload_id();
                    elemBundle.putLong(DOWNLOAD_ID, downloadId != null ? downloadId : 0);
                    VideoParagraphFragment videoParagraphFragment =
                            VideoParagraphFragment.newInstance(elemBundle);

                    getFragmentManager().beginTransaction()
                            .add(topLinearLayout.getId(), videoParagraphFragment, elem.getId().toString())
                            .commit();

                }  else if ("audio".equals(contentType)) {
                    elemBundle.putString(AUDIO_URI, elem.getAudio_uri());

                    Long downloadId = elem.getDownload_id();
                    elemBundle.putLong(DOWNLOAD_ID, downloadId != null ? downloadId : 0);

                    AudioParagraphFragment audioParagraphFragment =
                            AudioParagraphFragment.newInstance(elemBundle);

                    getFragmentManager().beginTransaction()
                            .add(topLinearLayout.getId(), audioParagraphFragment, elem.getId().toString())
                            .commit();

                } else if ("splashscreen".equals(contentType)) {
                    // Adds no fragment; checkIfShowSplashscreen also updates and stores the note's
                    // counters, and the activity starts only later, from onViewCreated.
                    if (checkIfShowSplashscreen(elem)) {
                        mShowSplashscreen = true;
                        mSplashScreenBundle = new Bundle();
                        mSplashScreenBundle.putString(SPLASHSCREEN_URI, elem.getPhoto_uri());
                        mSplashScreenBundle.putString(SPLASHSCREEN_REMOTE_URL, elem.getContent_value());
                    }

                } else if ("search".equals(contentType)) {
                    elemBundle.putString(SEARCH_DESCRIPTION, elem.getHeader());
                    elemBundle.putString(SEARCH_PLACEHOLDER, elem.getSearch_placeholder());
                    elemBundle.putString(SEARCH_RESULT_TEXT, elem.getSearch_result_text());

                    SearchParagraphFragment searchParagraphFragment =
                            SearchParagraphFragment.newInstance(elemBundle);

                    getFragmentManager().beginTransaction()
                            .add(topLinearLayout.getId(), searchParagraphFragment, elem.getId().toString())
                            .commit();

                } else if ("page".equals(contentType)) {
                    ZipParagraphFragment zipParagraphFragment =
                            ZipParagraphFragment.newInstance(elemBundle);

                    getFragmentManager().beginTransaction()
                            .add(topLinearLayout.getId(), zipParagraphFragment, elem.getId().toString())
                            .commit();

                } else if ("live_search".equals(contentType)) {

                    // live_search paragraphs are laid out like tiles and may share a row with a
                    // neighbouring tile, so the index can come back one higher.
                    i = drawButtons(elem, elemBundle, topLinearLayout, i);

                } else if ("files".equals(contentType)) {

                    FilesListFragment filesListFragment =
                            FilesListFragment.newInstance(elemBundle);

                    getFragmentManager().beginTransaction()
                            .add(topLinearLayout.getId(), filesListFragment, elem.getId().toString())
                            .commit();

                }

            } else if ("tile".equals(elem.getType())) {
                i = drawButtons(elem, elemBundle, topLinearLayout, i);
            }
        }

        // Added after the loop; attaching the layout places its id in the returned view hierarchy,
        // where the queued transactions look for their container.
        mContentScrollView.addView(topLinearLayout);

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Set before the check below, so only the first view creation of this instance can produce
        // a splash screen.
        mFragmentAlreadyLoaded = true;
        if (mShowSplashscreen) {
            // Cleared before launching so one qualifying creation opens the screen once.
            mShowSplashscreen = false;
            Intent intent = new Intent(getActivity(), InternalSplashScreenActivity.class);
            intent.putExtras(mSplashScreenBundle);
            startActivity(intent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_activity_actions, menu);

        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView =
                (SearchView) menuItem.getActionView();

        // Change edit text color to white
        EditText searchEditText = (EditText)searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(Color.WHITE);
        searchEditText.setTextColor(Color.WHITE);

        // Submitted queries are routed to SearchResultsActivity through the searchable
        // configuration registered for it.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(
                        new ComponentName(getActivity().getApplicationContext(),
                                SearchResultsActivity.class)));

        // Returning false from both callbacks leaves SearchView its default handling, so
        // submitting still launches the search intent.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String str) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String str) {
                return false;
            }

        });

        // The favourite action is hidden on the root note, since only non-root notes can be marked
        // favourite. A root id of 0, as for the buttons below, means the note is the root itself.
        if (mNoteId == mRootId || mRootId == 0) {
            menu.findItem(R.id.action_favourite).setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, known or not, returns true and is reported as handled.
        switch (item.getItemId()) {
        case R.id.action_search:
            Log.d(TAG, "action_search");

            // Only records the event; the menu item's action view handles the search itself.
            EventLogger.searchOpenEvent();

            break;
        case R.id.action_favourite:
            Log.d(TAG, "action_favourite");

            favouriteUpdate();

            break;
        case android.R.id.home:
            // Up navigation is delegated to the host activity.
            mListener.onNavigationUp();
            break;
        default:
            break;
        }

        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only the favourite state changes the icon; invalidateOptionsMenu reinflates the menu, so
        // the non-favourite state shows the icon from the menu resource.
        if (mIsNoteFavourite) {
            menu.findItem(R.id.action_favourite)
                .setIcon(R.drawable.ic_added_fav);
        }
    }

    private void loadChildItems(long noteId) {
        // Children are notes whose Parent_id equals the given id; each needs a non-null position
        // or the comparator throws.
        List<Note> childItems = ThreeClicksApp.getDaoSession().getNoteDao().queryBuilder()
                .where(NoteDao.Properties.Parent_id.eq(noteId)).list();

        // Sort child elements by position property
        Collections.sort(childItems, new Comparator<Note>() {
            //Sort
            public int compare(final Note object1, final Note object2) {
                // Ascending by position, the order used both for drawing and for pairing buttons.
                return object1.getPosition().compareTo(object2.getPosition());
            }
        });

        mElements = childItems;
    }

    private void favouriteUpdate() {
        EventLogger.favouriteClickedEvent(mNoteId);

        NoteDao noteDao = ThreeClicksApp.getDaoSession().getNoteDao();
        // Reads the note again instead of reusing the one loaded in onCreateView, then stores the
        // flipped flag on it.
        Note note = noteDao.queryBuilder()
                .where(NoteDao.Properties.Id.eq(mNoteId)).list().get(0);

        Log.d(TAG, "Title: " + note.getTitle());

        if (mIsNoteFavourite) {
            mIsNoteFavourite = false;
        } else {
            mIsNoteFavourite = true;
        }

        note.setIs_favourite(mIsNoteFavourite);
        noteDao.update(note);

        // Rebuilds the menu so onPrepareOptionsMenu applies the icon for the new state.
        getActivity().invalidateOptionsMenu();

    }

    public long getRootId() {
        // Returned as received, so it can be 0 when this note is the root.
        return mRootId;
    }

    public long getNoteId() {
        return mNoteId;
    }

    /**
     * Lays out a tile or live_search paragraph by its visibility flag and returns the index of the
     * last element it consumed. DEFAULT and HALF both pair with the next element when that is a
     * tile or live_search paragraph whose flag is DEFAULT or HALF, drawing a two-button row and
     * advancing i. Without a partner, DEFAULT falls back to a full-width button, while HALF draws
     * a half row alone; FULL never pairs, and any other flag draws nothing.
     */
    private int drawButtons(Note elem, Bundle args, LinearLayout linearLayout, int i) {
        switch (elem.getVisibility()) {
        case Consts.TileFlags.VISIBILITY_DEFAULT:
            if ((i + 1 < mElements.size()) && (("tile"
                    .equals(mElements.get(i + 1).getType())) ||
                    (("paragraph"
                            .equals(mElements.get(i + 1).getType()) &&
                            "live_search"
                                    .equals(mElements.get(i + 1).getContent_type())))) &&
                    ((mElements.get(i + 1).getVisibility() == Consts.TileFlags.VISIBILITY_DEFAULT) ||
                            (mElements.get(i + 1).getVisibility() == Consts.TileFlags.VISIBILITY_HALF))) {
                drawHalfButtons(elem, mElements.get(i + 1), args, linearLayout);
                // Consumes the partner so the caller's loop does not draw it a second time.
                i++;
            } else {
                drawFullButton(elem, args, linearLayout);
            }
            break;

        case Consts.TileFlags.VISIBILITY_HALF:
        	if ((i + 1 < mElements.size()) && (("tile"
        	        .equals(mElements.get(i + 1).getType())) ||
        	        (("paragraph"
                            .equals(mElements.get(i + 1).getType()) &&
        	                "live_search"
        	                        .equals(mElements.get(i + 1).getContent_type())))) &&
        	        ((mElements.get(i + 1).getVisibility() == Consts.TileFlags.VISIBILITY_DEFAULT) ||
        	                 (mElements.get(i + 1).getVisibility() == Consts.TileFlags.VISIBILITY_HALF))) {
        		drawHalfButtons(elem, mElements.get(i + 1), args, linearLayout);
        		i++;
        	}
            else {
        	    // With no partner the bundle carries no SECOND_* keys.
        	    drawHalfButtons(elem, null, args, linearLayout);
        	}

            break;

        case Consts.TileFlags.VISIBILITY_FULL:
            drawFullButton(elem, args, linearLayout);
            break;
        }
        return i;
    }

    private void drawFullButton(Note elem, Bundle args, LinearLayout linearLayout) {

        // Handles only tiles and live_search paragraphs; any other element passed here draws
        // nothing.
        if ("tile".equals(elem.getType())) {
            args.putString(FIRST_BUTTON_TEXT, elem.getTitle());
            args.putLong(FIRST_BUTTON_ID, elem.getId());
            args.putString(FIRST_BUTTON_PHOTO_URI, elem.getPhoto_uri());
            args.putString(FIRST_BUTTON_PHOTO_REMOTE_URL, elem.getContent_value());
            args.putBoolean(FIRST_BUTTON_TITLE_HIDDEN, elem.getTitle_hidden());

            if (mRootId == 0) {
                args.putLong(ROOT_ID, mNoteId);
            } else {
                args.putLong(ROOT_ID, mRootId);
            }

            // Supply notes selector form, as a bundle of arguments
            OneButtonFragment oneButtonFragment =
                    OneButtonFragment.newInstance(args);

            ThreeClicksHelper.removeEarlierFragment(getFragmentManager(), elem.getId().toString());
            getFragmentManager().beginTransaction()
                    .add(linearLayout.getId(), oneButtonFragment, elem.getId().toString())
                    .commit();

        } else if ("paragraph".equals(elem.getType()) &&
                "live_search"
                .equals(elem.getContent_type())) {

            // Supply notes selector form, as a bundle of arguments
            LiveSearchListParagraphFragment liveSearchListParagraphFragment =
                    LiveSearchListParagraphFragment.newInstance(args);

            // No removeEarlierFragment here, because the paragraph branch in onCreateView already
            // ran it with this tag.
            getFragmentManager().beginTransaction()
                    .add(linearLayout.getId(), liveSearchListParagraphFragment, elem.getId().toString())
                    .commit();
        }
    }

    /**
     * Both halves go into the one bundle made for the first element, so the partner contributes
     * only its button fields; the *_TYPE keys record whether each half is a tile or a paragraph.
     */
    private void drawHalfButtons(Note elemFirst, Note elemSecond, Bundle args, LinearLayout linearLayout) {
        args.putString(FIRST_BUTTON_TEXT, elemFirst.getTitle());
        args.putLong(FIRST_BUTTON_ID, elemFirst.getId());
        args.putString(FIRST_BUTTON_PHOTO_URI, elemFirst.getPhoto_uri());
        args.putString(FIRST_BUTTON_PHOTO_REMOTE_URL, elemFirst.getContent_value());
        args.putBoolean(FIRST_BUTTON_TITLE_HIDDEN, elemFirst.getTitle_hidden());
        args.putString(FIRST_BUTTON_TYPE, elemFirst.getType());

        if (elemSecond != null) {
            args.putString(SECOND_BUTTON_TEXT, elemSecond.getTitle());
            args.putLong(SECOND_BUTTON_ID, elemSecond.getId());
            args.putString(SECOND_BUTTON_PHOTO_URI, elemSecond.getPhoto_uri());
            args.putString(SECOND_BUTTON_PHOTO_REMOTE_URL, elemSecond.getContent_value());
            args.putBoolean(SECOND_BUTTON_TITLE_HIDDEN, elemSecond.getTitle_hidden());
            args.putString(SECOND_BUTTON_TYPE, elemSecond.getType());
        }

        if (mRootId == 0) {
            args.putLong(ROOT_ID, mNoteId);
        } else {
            args.putLong(ROOT_ID, mRootId);
        }

        // Supply notes selector form, as a bundle of arguments
        TwoButtonsFragment twoButtonsFragment =
                TwoButtonsFragment.newInstance(args);

        // The row's tag is built from the first element's id and is used both for the
        // earlier-fragment removal and for the new fragment.
        ThreeClicksHelper.removeEarlierFragment(getFragmentManager(), elemFirst.getId() + "_" + elemFirst.getId());
        getFragmentManager().beginTransaction()
                .add(linearLayout.getId(), twoButtonsFragment, elemFirst.getId() + "_" + elemFirst.getId())
                .commit();
    }

    /**
     * Decides whether a splashscreen paragraph opens now and persists its counters. An open-count
     * gate lets one visit in every openInterval through, and a time-window cap then allows at most
     * timeInterval shows per day, week or month window. A show returns true; skipped visits update
     * the counters and return false.
     */
    private boolean checkIfShowSplashscreen(Note elem) {
        boolean showSplashScreen = false;
        // Seconds since the epoch, the unit compared with the active window bounds and the stored
        // window timestamp.
        long currentTime = System.currentTimeMillis() / 1000L;

        // These bounds are unboxed directly, so they must be non-null, unlike the counters below,
        // which default to 0.
        long splashScreenActiveFrom = elem.getSplashscreen_active_from();
        long splashScreenActiveTo = elem.getSplashscreen_active_to();

        int splashScreenOpenInterval = elem.getSplashscreen_open_interval() != null ?
                elem.getSplashscreen_open_interval() : 0;
        int splashScreenOpenCounter = elem.getSplashscreen_open_counter() != null ?
                elem.getSplashscreen_open_counter() : 0;

        int timeInterval = elem.getSplashscreen_time_interval() != null ?
                elem.getSplashscreen_time_interval() : 0;
        int timeIntervalOpenCounter = elem.getSplashscreen_time_interval_open_counter() != null ?
                elem.getSplashscreen_time_interval_open_counter() : 0;
        long timeIntervalTimestamp = elem.getSplashscreen_time_interval_timestamp() != null ?
                elem.getSplashscreen_time_interval_timestamp() : 0L;

        // Outside the open window, with both ends exclusive, or on a rebuilt view, nothing is
        // changed or stored.
        if (!mFragmentAlreadyLoaded && currentTime > splashScreenActiveFrom &&
                currentTime < splashScreenActiveTo) {
            showSplashScreen = true;

            // Example with openInterval 3 and the counter starting at 0: visits 1, 4 and 7 pass,
            // since a show sets the counter to 1 and each skipped visit adds 1 until it reaches 3.
            // An interval of 0 lets every visit pass.
            if (splashScreenOpenCounter >= splashScreenOpenInterval ||
                    splashScreenOpenCounter == 0) {
                // A timeInterval of 0 disables the cap. Example with 2 and DAY: the first two
                // shows stamp the window start and bring the count to 2, and the next eligible
                // visit is refused. Once 86400 s have passed since the stamp, that refusal resets
                // the count to 0, so the following eligible visit shows and stamps a new start.
                if (timeIntervalOpenCounter >= timeInterval && timeInterval != 0) {
                    String timeIntervalType = elem.getSplashscreen_time_interval_type();

                    int secondsInTimeIntervalType = 0;

                    // An unrecognised type leaves 0 seconds, so the reset below passes whenever
                    // the stored timestamp is not in the future.
                    if ("DAY".equals(timeIntervalType)) {
                        secondsInTimeIntervalType = 24*60*60;
                    } else if ("WEEK".equals(timeIntervalType)) {
                        secondsInTimeIntervalType = 7*24*60*60;
                    } else if ("MONTH".equals(timeIntervalType)) {
                        // A month is counted as 30 days, 2,592,000 seconds.
                        secondsInTimeIntervalType = 30*24*60*60;
                    }

                    // The time interval limit is reached: the counter is reset once the
                    // interval has passed, but the splashscreen is not shown this time
                    if ((System.currentTimeMillis() / 1000L) - timeIntervalTimestamp
                                >= secondsInTimeIntervalType) {
                        elem.setSplashscreen_time_interval_open_counter(0);
                    }
                    showSplashScreen = false;
                } else {
                    // Only the first show of a window stamps its start time.
                    if (timeIntervalOpenCounter == 0) {
                        elem.setSplashscreen_time_interval_timestamp(System.currentTimeMillis() / 1000L);
                    }

                    // A show restarts the open-count gate at 1.
                    elem.setSplashscreen_open_counter(1);
                    elem.setSplashscreen_time_interval_open_counter(timeIntervalOpenCounter + 1);
                }

            } else {
                elem.setSplashscreen_open_counter(splashScreenOpenCounter + 1);
                showSplashScreen = false;
            }

            // Stores the counter changes even when the screen is not shown, so the next visit
            // continues from them.
            ThreeClicksApp.getDaoSession().getNoteDao().update(elem);
        }

        return showSplashScreen;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnContentChangedListener {
        /**
         * Called from onCreateView with the shown note's id, its stored root id and its title.
         */
        void onContentChanged(long updatedElementId, long rootId, String newTitle);
        /**
         * Called when the home or up item is selected in this fragment's menu.
         */
        void onNavigationUp();
    }

}
