/*
 * Shows one text paragraph: a header from the arguments Bundle and an HTML body rendered in a
 * WebView. Link taps depend on onAttach having stored the host activity as OnNoteSelectedListener.
 * The WebViewClient passes every tapped URL, with this paragraph's note id, to
 * ThreeClicksHelper.handleLink. A long press on the root view opens a ParagraphInfoDialog built
 * from the same arguments.
 */
package com.garlenor.threeclicks.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garlenor.threeclicks.OnNoteSelectedListener;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.dialog.ParagraphInfoDialog;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

public class TextParagraphFragment extends Fragment {
    public static final String URL_ADDRESS = "url_address";

    private long mNoteId;

    private WebView mParagraphContentWebView;
    private TextView mParagraphHeaderTextView;

    private OnNoteSelectedListener mOnNoteSelectedListener;

    /**
     * onCreateView reads "title", "note_id", "title_hidden" and "content_value" from the Bundle
     * attached here; a missing long or boolean key reads as 0 or false.
     */
    public static TextParagraphFragment newInstance(final Bundle arguments) {
        TextParagraphFragment textParagraphFragment = new TextParagraphFragment();
        textParagraphFragment.setArguments(arguments);

        return textParagraphFragment;
    }

    public TextParagraphFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement OnNoteSelectedListener; if it does not, the cast fails
        // and is rethrown with a message naming the required interface.
        try {
            mOnNoteSelectedListener = (OnNoteSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + OnNoteSelectedListener.TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_paragraph, container, false);
        final Bundle arguments = getArguments();

        mParagraphHeaderTextView = (TextView)view.findViewById(R.id.paragraph_header);

        String paragraphHeader = arguments.getString("title");
        mNoteId = arguments.getLong("note_id");

        boolean isTitleHidden = arguments.getBoolean("title_hidden");
        // GONE removes the header from the layout entirely, so the web content starts at the top
        // instead of below an empty header.
        if (isTitleHidden) {
            mParagraphHeaderTextView.setVisibility(View.GONE);
        } else {
            mParagraphHeaderTextView.setText(paragraphHeader);
        }

        mParagraphContentWebView = (WebView)view.findViewById(R.id.paragraph_text);
        mParagraphContentWebView.getSettings().setDefaultFontSize(getResources().getInteger(R.integer.paragraph_web_view_font_size));

        final String paragraphContent = arguments.getString("content_value");

        // Returning true stops the WebView from navigating by itself, so each link is routed only
        // through handleLink.
        mParagraphContentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ThreeClicksHelper.handleLink(mNoteId, url, mOnNoteSelectedListener, getActivity());
                return true;
            }
        });

        // The stylesheet href is relative, so it resolves against the base URL given to
        // loadDataWithBaseURL below, which points at the app's assets folder.
        final String paragraphText = "<html><head><link href=\"styles.css\" type=\"text/css\" rel=\"stylesheet\"></head><body>" +
                paragraphContent + "</body></html>";

        mParagraphContentWebView.loadDataWithBaseURL("file:///android_asset/", paragraphText, "text/html", "utf-8", null);

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new ParagraphInfoDialog(getActivity(), arguments).show();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });

        return view;
    }
}
