/*
 * Shows a video note as a dialog: an optional header and a thumbnail that opens the video when
 * tapped, plus a close button with an optional label and link. The thumbnail is read from a file
 * in the app's private files directory. When that load fails, it is read from the remote URL in
 * the arguments instead. Both loads are scaled to the screen width less two button margins.
 * Opening and closing are logged with the note id.
 */
package com.garlenor.threeclicks.dialog.note;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenor.threeclicks.OnNoteSelectedListener;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.dialog.BaseDialog;
import com.garlenor.threeclicks.utils.EventLogger;
import com.garlenor.threeclicks.utils.RoundedCornersTransformation;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class VideoParagraphDialog extends BaseDialog {

    private OnNoteSelectedListener mListener;

    private TextView mParagraphHeaderTextView;
    private ImageView mVideoThumbnail;

    private long mNoteId;
    private long mDialogOpenTimestamp;
    private String mVideoAddress;
    private String mVideoThumbnailUri;
    private String mVideoThumbnailRemoteUri;
    /**
     * Passed unchanged to the video screen together with the video address.
     */
    private long mDownloadId;

    private Button mCloseBtn;

    private String mBtnTxt;
    private String mBtnLink;

    public VideoParagraphDialog(final Context context, final Bundle arguments) {
        super(context);

        setContentView(R.layout.dialog_video_paragraph);

        // Throws ClassCastException unless the context implements OnNoteSelectedListener. The
        // thumbnail tap also casts the context to Activity, so it has to be one.
        try {
            mListener = (OnNoteSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnNoteSelectedListener");
        }

        mParagraphHeaderTextView = (TextView) findViewById(R.id.paragraph_header);
        mVideoThumbnail = (ImageView) findViewById(R.id.video_thumbnail);

        mNoteId = arguments.getLong("note_id");
        EventLogger.noteDialogOpenEvent(mNoteId);
        // Open time in whole seconds, handed to the close event in onDismiss.
        mDialogOpenTimestamp = System.currentTimeMillis() / 1000;

        String title = arguments.getString("title");
        boolean isTitleHidden = arguments.getBoolean("title_hidden");
        if (isTitleHidden) {
            mParagraphHeaderTextView.setVisibility(View.GONE);
        } else {
            mParagraphHeaderTextView.setText(title);
        }

        mVideoAddress = arguments.getString("content_value");
        mVideoThumbnailUri = arguments.getString("video_thumbnail_uri");
        mVideoThumbnailRemoteUri = arguments.getString("video_thumbnail_remote_url");
        mDownloadId = arguments.getLong("download_id");

        mCloseBtn = (Button) findViewById(R.id.dialog_note_close_btn);

        final Resources resources = context.getResources();
        // Example: a 1080 px wide display with button_margin resolving to 16 px gives a thumbnail
        // width of 1048 px.
        final int thumbnailWidth = resources.getDisplayMetrics().widthPixels -
                (int) (resources.getDimension(R.dimen.button_margin) * 2);
        // The thumbnail name is resolved against the app's private files directory and loaded as a
        // file: URI.
        final String fileSrc = context.getFileStreamPath(mVideoThumbnailUri).getAbsolutePath();

        // Top corners are rounded only when no header sits above the thumbnail
        final boolean roundedTopCorners = isTitleHidden;
        // A height of 0 in resize keeps the image's aspect ratio at the given width.
        Picasso.with(context)
                .load("file:" + fileSrc)
                .resize(thumbnailWidth, 0)
                .transform(new RoundedCornersTransformation(context, roundedTopCorners, false))
                .into(mVideoThumbnail, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        // Falls back to the remote thumbnail with the same size and corner
                        // rounding. This load has no callback, so a failure here gets no further
                        // handling.
                        Picasso.with(context)
                                .load(mVideoThumbnailRemoteUri)
                                .resize(thumbnailWidth, 0)
                                .transform(new RoundedCornersTransformation(context, roundedTopCorners, false))
                                .into(mVideoThumbnail);
                    }
                });
        mVideoThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the note id from the bundle again; it holds the same value as mNoteId.
                ThreeClicksHelper.openVideoActivity(
                        arguments.getLong("note_id"),
                        mDownloadId,
                        mVideoAddress,
                        (Activity) context
                );
            }
        });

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
