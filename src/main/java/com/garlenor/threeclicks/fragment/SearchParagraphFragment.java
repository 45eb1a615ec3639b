/*
 * Shows a search paragraph of a note and starts a search scoped to that note's stored search
 * roots. When the view is created, the header, description and hint are filled from the fragment
 * arguments, and the root ids are loaded from the database once. The keyboard's search action and
 * a tap on the icon both call the same search method. That method opens the results screen only
 * when some text has been typed, and passes the query, the root ids and the result text along.
 */
package com.garlenor.threeclicks.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.activity.SearchResultsActivity;
import com.garlenor.threeclicks.daogenerator.model.Search_root;
import com.garlenor.threeclicks.daogenerator.model.Search_rootDao;
import com.garlenor.threeclicks.utils.EventLogger;

import java.util.List;

public class SearchParagraphFragment extends Fragment {

    /**
     * The action is the app package name with a fixed suffix, so the results screen can tell this
     * kind of search from other launches.
     */
    public static final String ACTION_THREECLICKS_CUSTOM_SEARCH = ThreeClicksApp.getThreeClicksPackageName() + "ACTION_THREECLICKS_CUSTOM_SEARCH";
    public static final String THREECLICKS_CUSTOM_SEARCH_INPUT = "threeclicks_custom_search_input";
    public static final String THREECLICKS_CUSTOM_SEARCH_ROOT_IDS = "threeclicks_custom_search_root_ids";
    private TextView mParagraphHeaderTxtView;
    private TextView mSearchDescriptionTxtView;
    private EditText mSearchInputEditTxt;
    private ImageView mSearchIcon;
    private long mNoteId;

    /**
     * Newly created SearchParagraphFragment with arguments inserted into
     * bundle.
     */
    public static SearchParagraphFragment newInstance(Bundle arguments) {
        SearchParagraphFragment fragment = new SearchParagraphFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public SearchParagraphFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_paragraph, container, false);
        final Bundle arguments = getArguments();
        mParagraphHeaderTxtView = (TextView) rootView.findViewById(R.id.paragraph_header);
        mSearchDescriptionTxtView = (TextView) rootView.findViewById(R.id.search_description);
        mSearchInputEditTxt = (EditText) rootView.findViewById(R.id.search_input);
        mSearchIcon = (ImageView) rootView.findViewById(R.id.search_icon);

        // Bundle.getLong returns 0 when the key is absent, so a missing note id queries roots for
        // note 0.
        mNoteId = arguments.getLong("note_id");

        // The root ids are resolved only here and captured by both listeners. Roots stored later
        // are not seen until the view is created again.
        final String[] searchRootIds = getSearchRootIds(mNoteId);
        final String searchResultText = arguments.getString("search_result_text");

        if (arguments.getBoolean("title_hidden")) {
            mParagraphHeaderTxtView.setVisibility(View.GONE);
        } else {
            mParagraphHeaderTxtView.setText(arguments.getString("title"));
        }

        mSearchDescriptionTxtView.setText(arguments.getString("search_description"));
        mSearchInputEditTxt.setHint(arguments.getString("search_placeholder"));

        mSearchInputEditTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions such as done or next are ignored, so only the search key on
                // the keyboard starts a search.
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                    search(searchRootIds, searchResultText);
                }
                // Returning false marks the action as not consumed, so the editor still does its
                // default handling after the search starts.
                return false;
            }
        });

        int accentColor = ContextCompat.getColor(getActivity(), R.color.three_clicks_theme_color);
        // SRC_ATOP paints the theme colour only over the icon's opaque pixels, which keeps its
        // shape.
        mSearchIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

        mSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search(searchRootIds, searchResultText);
            }
        });

        return rootView;
    }


    private void search(String[] searchRootIds, String searchResultText){
        // Only an exactly empty input is skipped; input made of spaces still opens the results
        // screen.
        if (!"".equals(mSearchInputEditTxt.getText().toString())) {
            EventLogger.subtreeSearchOpenEvent(mNoteId);

            Intent intent = new Intent(getActivity(), SearchResultsActivity.class);
            intent.setAction(ACTION_THREECLICKS_CUSTOM_SEARCH);
            intent.putExtra(THREECLICKS_CUSTOM_SEARCH_INPUT, mSearchInputEditTxt.getText().toString());
            // The array may be empty when the note has no search roots, and it is still sent.
            intent.putExtra(THREECLICKS_CUSTOM_SEARCH_ROOT_IDS, searchRootIds);
            intent.putExtra("search_result_text", searchResultText);
            startActivity(intent);
        }
    }

    /**
     * Turns each matching root id into a string, keeping the order of the query result, because
     * the results intent carries the ids as a string array.
     */
    private String[] getSearchRootIds(long noteId){
        List<Search_root> searchRoots = ThreeClicksApp.getDaoSession().getSearch_rootDao().queryBuilder().where(Search_rootDao.Properties.Note_id.eq(noteId)).list();
        String[] searchRootIds = new String[searchRoots.size()];
        for(int i=0; i < searchRoots.size(); ++i) {
            searchRootIds[i] = String.valueOf(searchRoots.get(i).getSearch_root_id());
        }
        return searchRootIds;
    }
}
