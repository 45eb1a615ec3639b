/*
 * Shows a paragraph whose content is an HTML page stored in the app's files directory, in an entry
 * named after the note id. Its index.html is loaded into a WebView with JavaScript turned on. The
 * header follows the same "title" and "title_hidden" rule as the other paragraph fragments. Drag
 * touches on the WebView are consumed so it does not scroll.
 */
package com.garlenor.threeclicks.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlenor.threeclicks.R;

public class ZipParagraphFragment extends Fragment {

    private TextView mParagraphHeaderTextView;
    private WebView mContentWebView;

    private long mNoteId;

    public static ZipParagraphFragment newInstance(Bundle arguments) {
        ZipParagraphFragment zipParagraphFragment = new ZipParagraphFragment();
        zipParagraphFragment.setArguments(arguments);

        return zipParagraphFragment;
    }

    public ZipParagraphFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_zip_paragraph, container, false);
        final Bundle arguments = getArguments();

        mContentWebView = (WebView)view.findViewById(R.id.paragraph_content);
        mParagraphHeaderTextView = (TextView)view.findViewById(R.id.paragraph_header);

        mNoteId = arguments.getLong("note_id");

        String paragraphHeader = arguments.getString("title");

        boolean isTitleHidden = arguments.getBoolean("title_hidden");
        if (isTitleHidden) {
            mParagraphHeaderTextView.setVisibility(View.GONE);
        } else {
            mParagraphHeaderTextView.setText(paragraphHeader);
        }

        // Passing true also clears the disk cache, so the page is read again from storage rather
        // than from a cached copy.
        mContentWebView.clearCache(true);
        mContentWebView.getSettings().setJavaScriptEnabled(true);
        String absolutePath = getActivity().getFileStreamPath(String.valueOf(mNoteId)).getAbsolutePath();
        absolutePath = "file:///" + absolutePath + "/index.html";
        mContentWebView.loadUrl(absolutePath);

        mContentWebView.setScrollContainer(false);
        mContentWebView.setVerticalScrollBarEnabled(false);
        mContentWebView.setHorizontalScrollBarEnabled(false);

        mContentWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consuming ACTION_MOVE stops drags from reaching the WebView, so its content
                // never scrolls; taps and all other events return false and are handled normally.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }

                return false;
            }
        });

        return view;
    }
}
