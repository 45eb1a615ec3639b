/*
 * Shows a paragraph as a single tile that opens LiveSearchListActivity for its note. The note id,
 * title and hidden-title flag come from the argument bundle, and the tile's height is set to a
 * quarter of its width once layout has measured it.
 */
package com.garlenor.threeclicks.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.activity.LiveSearchListActivity;
import com.garlenor.threeclicks.ui.ThreeClicksTile;

public class LiveSearchListParagraphFragment extends Fragment {

    private ThreeClicksTile mContactListBtn;
    private long mNoteId;
    private String mTitle;
    private boolean mIsTitleHidden;

    public static LiveSearchListParagraphFragment newInstance(Bundle args) {
        LiveSearchListParagraphFragment fragment = new LiveSearchListParagraphFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_search_list_paragraph, container, false);

        final Bundle arguments = getArguments();
        mNoteId = arguments.getLong("note_id");
        mTitle = arguments.getString("title");
        mIsTitleHidden = arguments.getBoolean("title_hidden");
        mContactListBtn = (ThreeClicksTile) view.findViewById(R.id.contact_list_btn);
        
        // When the title is hidden, the tile keeps the layout's text, but the title is still
        // passed to the activity.
        if (!mIsTitleHidden) {
            mContactListBtn.setText(mTitle);
        }
        
        mContactListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openContactList = new Intent(getActivity(), LiveSearchListActivity.class);
                // The activity receives the note id and title under the same keys this fragment
                // read them from.
                openContactList.putExtra("note_id", mNoteId);
                openContactList.putExtra("title", mTitle);
                startActivity(openContactList);
            }
        });
        
        ViewTreeObserver obtree = mContactListBtn.getViewTreeObserver();
        // The listener is added only while the observer is alive; otherwise the tile keeps its
        // layout height.
        if (obtree.isAlive()) {
            obtree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                
                @Override
                public void onGlobalLayout() {
                    // The listener is removed on its first call, so the height is set once. The
                    // width is known only after layout, e.g. a 1000 px wide tile gets a height of
                    // 250 px.
                    mContactListBtn.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    ViewGroup.LayoutParams lParam = mContactListBtn.getLayoutParams();
                    lParam.height = mContactListBtn.getWidth() / 4;
                    mContactListBtn.setLayoutParams(lParam);
                }
            });
        }
        
        return view;
    }
}
