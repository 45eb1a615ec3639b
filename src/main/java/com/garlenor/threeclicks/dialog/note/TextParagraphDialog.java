/*
 * Shows a text note as a dialog: an optional header plus the HTML body from the arguments,
 * rendered in a WebView. The close button may carry a custom label and a link. The body is wrapped
 * in a minimal page that links styles.css, and both opening and closing are logged with the note
 * id.
 */
package com.garlenor.threeclicks.dialog.note;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.garlenor.threeclicks.OnNoteSelectedListener;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.dialog.BaseDialog;
import com.garlenor.threeclicks.utils.EventLogger;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

public class TextParagraphDialog extends BaseDialog {

    private OnNoteSelectedListener mListener;

    private TextView mParagraphHeaderTextView;
    private WebView mParagraphContentWebView;
    private Button mCloseBtn;

    private long mNoteId;
    private long mDialogOpenTimestamp;

    private String mBtnTxt;
    private String mBtnLink;

    public TextParagraphDialog(final Context context, final Bundle arguments) {
        super(context);

        setContentView(R.layout.dialog_text_paragraph);

        // Throws ClassCastException unless the context implements OnNoteSelectedListener, which
        // receives any link from the close button.
        try {
            mListener = (OnNoteSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnNoteSelectedListener");
        }

        mCloseBtn = (Button) findViewById(R.id.dialog_note_close_btn);

        mNoteId = arguments.getLong("note_id");
        EventLogger.noteDialogOpenEvent(mNoteId);
        // Open time in whole seconds, handed to the close event in onDismiss.
        mDialogOpenTimestamp = System.currentTimeMillis() / 1000;

        mParagraphHeaderTextView = (TextView) findViewById(R.id.paragraph_header);

        final String title = arguments.getString("title");
        boolean isTitleHidden = arguments.getBoolean("title_hidden");
        if (isTitleHidden) {
            mParagraphHeaderTextView.setVisibility(View.GONE);
        } else {
            mParagraphHeaderTextView.setText(title);
        }

        mParagraphContentWebView = (WebView) findViewById(R.id.paragraph_text);
        mParagraphContentWebView.getSettings().setDefaultFontSize(
                context.getResources().getInteger(R.integer.paragraph_web_view_font_size));

        final String paragraphText = arguments.getString("content_value");

        // Returning true stops link taps from loading inside the WebView, so the paragraph stays
        // on screen.
        mParagraphContentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        // The asset base URL makes the relative styles.css link resolve inside the app's assets.
        // The body string is inserted as it is, so it is treated as HTML markup.
        mParagraphContentWebView.loadDataWithBaseURL("file:///android_asset/", "<html><head>" +
                "<link href=\"styles.css\" type=\"text/css\" rel=\"stylesheet\">" +
                "</head><body>" + paragraphText + "</body></html>", "text/html", "utf-8", null);

        mBtnTxt = arguments.getString("push_notification_btn_txt");
        mBtnLink = arguments.getString("push_notification_btn_link");

        if(mBtnTxt != null) {
            mCloseBtn.setText(mBtnTxt);
        }
        // Calls dismiss() and then passes any link from the arguments to ThreeClicksHelper;
        // without a link the button only closes the dialog.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                if(mBtnLink != null) {
                    ThreeClicksHelper.handleLink(mNoteId, mBtnLink, mListener, context);
                }
            }
        });

        customizeDialogWidth(context);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Logs the close with the note id and the open time taken in the constructor.
        super.onDismiss(dialog);

        EventLogger.noteDialogCloseEvent(mNoteId, mDialogOpenTimestamp);
    }
}
