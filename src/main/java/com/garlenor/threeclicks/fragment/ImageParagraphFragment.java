/*
 * Shows one note paragraph as an image with an optional header, and turns taps and pinches on the
 * image into navigation. onCreateView reads the argument bundle, picks a load size from the image
 * file's width and the screen width, and loads the local file with Picasso, falling back to the
 * remote URL when that load fails. A tap follows the paragraph's link when one is set and
 * otherwise asks the host activity to zoom, while an outward pinch always asks to zoom. The image
 * is disabled on each such action and enabled again in onResume, and the host activity must
 * implement both listener interfaces.
 */
package com.garlenor.threeclicks.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenor.threeclicks.OnNoteSelectedListener;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.dialog.ParagraphInfoDialog;
import com.garlenor.threeclicks.utils.RoundedCornersTransformation;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageParagraphFragment extends Fragment {

    public final static String TAG = ImageParagraphFragment.class.getName();

    private ImageView mParagraphImage;
    private TextView mParagraphHeaderTextView;
    private ScaleGestureDetector mScaleGestureDetector;
    private OnImageZoomedListener mOnImageZoomedListener;
    private OnNoteSelectedListener mOnNoteSelectedListener;
    
    /**
     * A file name resolved against the app's private files directory through getFileStreamPath,
     * not a full path.
     */
    private String mImageUri;
    /**
     * Read from the "note_id" argument and passed to both the link handler and the zoom listener.
     */
    private long mImageId;
    private String mImageRemoteUrl;
    /**
     * When non-null, a tap opens this link instead of zooming.
     */
    private String mImageLink;
    
    /**
     * onCreateView takes all its data from args, under the keys it reads there.
     */
    public static ImageParagraphFragment newInstance(Bundle args) {
        ImageParagraphFragment fragment = new ImageParagraphFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ImageParagraphFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // Both casts happen here, so a host missing either interface fails as soon as it attaches
        // rather than on the first tap.
        super.onAttach(activity);
        try {
            mOnImageZoomedListener = (OnImageZoomedListener) activity;
            mOnNoteSelectedListener = (OnNoteSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnImageZoomedListener and "
                    + OnNoteSelectedListener.TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_image_paragraph,
                container, false);

        mParagraphImage = (ImageView) view.findViewById(R.id.paragraph_image);
        mParagraphHeaderTextView = (TextView) view
                .findViewById(R.id.paragraph_header);

        final Bundle arguments = getArguments();
        String paragraphHeader = arguments.getString("title");
        boolean isTitleHidden = arguments.getBoolean("title_hidden");
        boolean hasRoundedTopCorners;
        
        // With the header hidden, the view's padding is cleared and hasRoundedTopCorners is set
        // true; it is then handed to RoundedCornersTransformation. With the header shown, the flag
        // stays false.
        if (isTitleHidden) {
            mParagraphHeaderTextView.setVisibility(View.GONE);
            view.setPadding(0, 0, 0, 0);
            hasRoundedTopCorners = true;
        } else {
            mParagraphHeaderTextView.setText(paragraphHeader);
            hasRoundedTopCorners = false;
        }

        mImageUri = arguments.getString("photo_uri");
        mImageId = arguments.getLong("note_id");
        mImageRemoteUrl = arguments.getString("photo_remote_url");
        mImageLink = arguments.getString("photo_link");
        
        final Context context = getActivity();
        Resources resources = context.getResources();
        // Width the image may take: the screen width less one button_margin on each side, e.g.
        // 1080 px minus 2 × 16 px gives 1048 px.
        final int imageParagraphImageViewWidth = resources.getDisplayMetrics().widthPixels - (int)(2.0f * resources.getDimension(R.dimen.button_margin));
        
        String imageFile = context.getFileStreamPath(mImageUri).getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so outWidth is filled in without allocating the pixels; if
        // the file cannot be decoded, outWidth is -1 and the narrower-image branch is taken.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile, options);
        
        final int imageWidth = options.outWidth;

        Log.d(TAG, "imageParagraphImageViewWidth: " + imageParagraphImageViewWidth + ", imageWidth: " + imageWidth);
        // A wider image is scaled to the available width, and height 0 tells Picasso to keep the
        // aspect ratio, e.g. 2000×1500 becomes 1048×786. A narrower image is loaded at its own
        // size without the corner transformation.
        if (imageWidth > imageParagraphImageViewWidth) {
            Picasso.with(context)
                    .load("file:" + imageFile)
                    .resize(imageParagraphImageViewWidth, 0)
                    .transform(new RoundedCornersTransformation(getActivity(), hasRoundedTopCorners, true))
                    .into(mParagraphImage, new Callback() {
        
                        @Override
                        public void onSuccess() {
                        }
        
                        // When the local load fails, the remote copy is fetched with the same
                        // width and transformation.
                        @Override
                        public void onError() {
                            Picasso.with(context)
                            .load(mImageRemoteUrl)
                            .resize(imageParagraphImageViewWidth, 0)
                            .transform(new RoundedCornersTransformation(getActivity(), hasRoundedTopCorners, true))
                            .into(mParagraphImage);
                        }
                    });
        } else {
            Picasso.with(context)
                    .load("file:" + imageFile)
                    .into(mParagraphImage, new Callback() {
        
                        @Override
                        public void onSuccess() {
                        }
        
                        // This remote fallback is still resized to the available width, but it is
                        // not given the corner transformation.
                        @Override
                        public void onError() {
                            Picasso.with(context)
                            .load(mImageRemoteUrl)
                            .resize(imageParagraphImageViewWidth, 0)
                            .into(mParagraphImage);
                        }
                    });
        }

        mParagraphHeaderTextView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                new ParagraphInfoDialog(getActivity(), arguments).show();
                // Returning false does not mark the long click as handled.
                return false;
            }
        });

        mParagraphImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "image clicked to zoom");
                // Disabling the view blocks repeat taps while the link or zoom screen opens;
                // onResume enables it again.
                mParagraphImage.setEnabled(false);
                if (mImageLink != null) {
                    ThreeClicksHelper.handleLink(mImageId, mImageLink, mOnNoteSelectedListener, getActivity());
                } else {
                    mOnImageZoomedListener.onImageZoomed(mImageId, mImageUri, mImageRemoteUrl);
                }
            }
        });
        
        // An outward pinch (scale factor above 1) zooms just as a tap without a link does, and it
        // does so even when a link is set.
        mScaleGestureDetector = new ScaleGestureDetector(getActivity(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (detector.getScaleFactor() > 1) {
                    mParagraphImage.setEnabled(false);
                    mOnImageZoomedListener.onImageZoomed(mImageId, mImageUri, mImageRemoteUrl);
                }
                return true;
            }
        });
        
        mParagraphImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each event is fed to the detector and false is returned, so the view's own
                // handling, including the click listener, still gets the gesture.
                mScaleGestureDetector.onTouchEvent(event);
                return false;
            }
        });
        
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Enables the image again after a tap or pinch disabled it, once this fragment is back in
        // front.
        mParagraphImage.setEnabled(true);
    }
    
    /**
     * The host activity implements this; it receives the same note id, local file name and remote
     * URL that this fragment used.
     */
    public static interface OnImageZoomedListener {
        public void onImageZoomed(long noteId, String imageUri, String imageRemoteUrl);
    }
}
