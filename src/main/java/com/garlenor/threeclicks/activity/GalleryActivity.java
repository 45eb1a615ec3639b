/*
 * Shows one image full screen with pinch zoom. It loads the image first from a file in the app's
 * private storage named by the "image_uri_message" extra, and falls back to the
 * "image_remote_url_message" URL if that fails. Once an image is in place, a zoom helper is
 * attached, and shrinking the image below half scale closes the screen. When both "parent_id" and
 * "notebook_id" are non-zero, onResume logs page and notebook open events and records the time,
 * and onPause logs the matching close events with that time.
 */
package com.garlenor.threeclicks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.utils.EventLogger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryActivity extends ThreeClicksBaseActivity {

    public static final String TAG = GalleryActivity.class.getName();
    private PhotoViewAttacher mPhotoViewAttacher;
    private ImageView mZoomedImageView;
    private long mParentId;
    private long mNotebookId;
    private long mPageOpenTimestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_gallery);
        Intent intent = getIntent();
        mZoomedImageView = (ImageView) findViewById(R.id.zoomed_image);
        final String imageUriMsg = intent.getStringExtra("image_uri_message");
        final String imageRemoteUrl = intent.getStringExtra("image_remote_url_message");
        // Missing ids default to 0, which turns off the open and close logging in onResume and
        // onPause.
        mParentId = intent.getLongExtra("parent_id", 0);
        mNotebookId = intent.getLongExtra("notebook_id", 0);

        Picasso.with(this).load("file:" + getFileStreamPath(imageUriMsg)).into(mZoomedImageView, new Callback() {
            @Override
            public void onSuccess() {
                setPhotoOnScaleChangeListener();
            }

            @Override
            public void onError() {
                Picasso.with(GalleryActivity.this).load(imageRemoteUrl).into(mZoomedImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        setPhotoOnScaleChangeListener();
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mParentId != 0 && mNotebookId != 0) {
            EventLogger.pageOpenEvent(mParentId);
            EventLogger.notebookOpenEvent(mNotebookId);
            // Seconds since the epoch; onPause passes this same value to both close events, so it
            // has to be set here in onResume first.
            mPageOpenTimestamp = System.currentTimeMillis() / 1000;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mParentId != 0 && mNotebookId != 0) {
            EventLogger.pageCloseEvent(mParentId, mPageOpenTimestamp);
            EventLogger.notebookCloseEvent(mNotebookId, mPageOpenTimestamp);
        }
    }

    /**
     * Creates the zoom attacher on the first successful load; later calls only refresh the
     * existing attacher so it picks up the new drawable instead of a second one being attached.
     */
    private void setPhotoOnScaleChangeListener() {
        if (mPhotoViewAttacher != null) {
            mPhotoViewAttacher.update();
        } else {
            mPhotoViewAttacher = new PhotoViewAttacher(mZoomedImageView);
            mPhotoViewAttacher.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
                @Override
                public void onScaleChange(float scaleFactor,
                                          float focusX, float focusY) {
                    // Zooming out below half size, for example to a scale of 0.4, is taken as the
                    // gesture to leave the screen.
                    if (mPhotoViewAttacher.getScale() < 0.5) {
                        finish();
                    }
                }
            });
        }
    }


}
