/*
 * Shows a note paragraph image with an optional header and a close button. The image file named in
 * the arguments is resolved in the app's private files directory, and only its bounds are decoded
 * to get its width. That width is compared with the available width, which is the screen width
 * minus two button margins. Wider images are loaded with Picasso, scaled down to that width and
 * given rounded corners; others load at their own size. In both cases a load error falls back to
 * the remote URL. Tapping the image follows its link if one is set and asks the host to zoom
 * otherwise. Open and close events are logged, with the open time in seconds.
 */
package com.garlenor.threeclicks.dialog.note;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenor.threeclicks.OnNoteSelectedListener;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.dialog.BaseDialog;
import com.garlenor.threeclicks.fragment.ImageParagraphFragment;
import com.garlenor.threeclicks.utils.EventLogger;
import com.garlenor.threeclicks.utils.RoundedCornersTransformation;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageParagraphDialog extends BaseDialog {
    private static final String TAG = ImageParagraphDialog.class.getName();

    /**
     * Both listeners are the context itself, cast, so the context must be an activity that
     * implements both interfaces.
     */
    private ImageParagraphFragment.OnImageZoomedListener mOnImageZoomedListener;

    private OnNoteSelectedListener mOnNoteSelectedListener;

    private ImageView mParagraphImage;

    private Button mCloseBtn;

    private TextView mParagraphHeaderTextView;

    private String mBtnText;

    private String mBtnLink;

    private long mImageId;

    private String mImageUri;

    private String mImageRemoteUrl;

    private String mImageLink;

    private long mNoteId;

    /**
     * Open time in seconds, passed to the close event on dismiss.
     */
    private long mDialogOpenTimestamp;

    public ImageParagraphDialog(final Context context, Bundle arguments) {
        super(context);
        setContentView(R.layout.dialog_image_paragraph);

        try {
            mOnImageZoomedListener = (ImageParagraphFragment.OnImageZoomedListener) context;
            mOnNoteSelectedListener = (OnNoteSelectedListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnImageZoomedListener and OnNoteSelectedListener");
        }

        mParagraphImage = (ImageView) findViewById(R.id.paragraph_image);
        mParagraphHeaderTextView = (TextView) findViewById(R.id.paragraph_header);
        mCloseBtn = (Button) findViewById(R.id.dialog_note_close_btn);

        mNoteId = arguments.getLong("note_id");
        EventLogger.noteDialogOpenEvent(mNoteId);
        mDialogOpenTimestamp = System.currentTimeMillis() / 1000;

        // Top corners are rounded only when the header is hidden; the flag goes to
        // RoundedCornersTransformation.
        boolean hasRoundedTopCorners = false;
        String headerText = arguments.getString("title");
        boolean headerHidden = arguments.getBoolean("title_hidden");

        if (headerHidden) {
            mParagraphHeaderTextView.setVisibility(View.GONE);
            hasRoundedTopCorners = true;
        } else {
            mParagraphHeaderTextView.setText(headerText);
        }

        mImageUri = arguments.getString("photo_uri");
        // Read from the same "note_id" key as mNoteId, so both fields hold the same value.
        mImageId = arguments.getLong("note_id");
        mImageRemoteUrl = arguments.getString("photo_remote_url");
        mImageLink = arguments.getString("photo_link");

        mBtnText = arguments.getString("push_notification_btn_txt");
        mBtnLink = arguments.getString("push_notification_btn_link");

        Resources resources = context.getResources();
        // Example: a 1080 px wide screen with a 16 px button margin leaves 1080 - 32 = 1048 px.
        final int imageParagraphImageViewWidth = resources.getDisplayMetrics().widthPixels - (int) (resources.getDimension(R.dimen.button_margin) * 2);
        // getFileStreamPath resolves the name inside the app's private files directory.
        final String imagePath = context.getFileStreamPath(mImageUri).getAbsolutePath();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills in the size
        // fields. A missing or unreadable file leaves outWidth at -1, which takes the else branch.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        final int imageWidth = options.outWidth;

        Log.d(TAG, "imageParagraphImageViewWidth: " + imageParagraphImageViewWidth + ", imageWidth: " + imageWidth);
        // Example: a 2000 px wide image exceeds 1048, so it is resized to 1048 wide. A target
        // height of 0 makes Picasso keep the aspect ratio.
        if (imageWidth > imageParagraphImageViewWidth) {
            // A final copy is made so the anonymous callback can use it.
            final boolean finalRoundedTopCorners = hasRoundedTopCorners;
            Picasso.with(context)
                    .load("file:" + imagePath)
                    .resize(imageParagraphImageViewWidth, 0)
                    .transform(new RoundedCornersTransformation(context, hasRoundedTopCorners, false))
                    .into(mParagraphImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            // The remote fallback keeps the same resize and corner rounding as the
                            // local load.
                            Picasso.with(context)
                                    .load(mImageRemoteUrl)
                                    .resize(imageParagraphImageViewWidth, 0)
                                    .transform(new RoundedCornersTransformation(context, finalRoundedTopCorners, false))
                                    .into(mParagraphImage);
                        }
                    });
        } else {
            // Images no wider than the available width load at their own size without rounded
            // corners.
            Picasso.with(context)
                    .load("file:" + imagePath)
                    .into(mParagraphImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // This fallback scales the remote image to the full available width
                            // and applies no corner transform.
                            Picasso.with(context)
                                    .load(mImageRemoteUrl)
                                    .resize(imageParagraphImageViewWidth, 0)
                                    .into(mParagraphImage);
                        }
                    });
        }

        mParagraphImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "image clicked to zoom");
                // A photo link takes priority; zoom happens only when no link is set.
                if (mImageLink != null) {
                    ThreeClicksHelper.handleLink(mNoteId, mImageLink, mOnNoteSelectedListener, context);
                } else {
                    mOnImageZoomedListener.onImageZoomed(mImageId, mImageUri, mImageRemoteUrl);
                }
            }
        });

        // handle push notification btn
        if (mBtnText != null) {
            mCloseBtn.setText(mBtnText);
        }
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first, so the close event is logged before the link is
                // followed.
                dismiss();
                if (mBtnLink != null) {
                    ThreeClicksHelper.handleLink(mNoteId, mBtnLink, mOnNoteSelectedListener,
                            context);
                }
            }
        });
        customizeDialogWidth(context);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        EventLogger.noteDialogCloseEvent(mNoteId, mDialogOpenTimestamp);
    }
}
