/*
 * Shows a single tile that opens its note through the host's OnNoteSelectedListener. Without a
 * photo file name it uses the plain tile; with one it hides that tile and shows an image layout
 * instead, whose image is loaded only after layout has given it a size. In both cases setTileSize
 * fixes the height at a quarter of the measured width, and setTileOnClickListener logs the click
 * and reports the tile id together with the root id. All values come from the "first_button_*"
 * keys and "root_id" in the argument bundle.
 */
package com.garlenor.threeclicks.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlenor.threeclicks.OnNoteSelectedListener;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ui.ThreeClicksTile;
import com.garlenor.threeclicks.ui.ThreeClicksTileText;
import com.garlenor.threeclicks.utils.EventLogger;
import com.garlenor.threeclicks.utils.RoundedCornersTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class OneButtonFragment extends Fragment {

    /**
     * Read from "root_id" and sent with the tile id on every click.
     */
    private long mRootId;
    private ThreeClicksTile mTile;
    private RelativeLayout mTileImageLayout;
    private ImageView mTileImageView;
    private ThreeClicksTileText mTileImageText;
    private long mTileId;
    private String mTileTitle;
    /**
     * A file name resolved through getFileStreamPath; null selects the plain tile.
     */
    private String mTilePhotoUri;
    private String mTilePhotoRemoteUrl;
    private boolean mTileTitleHidden;
    private OnNoteSelectedListener mOnNoteSelectedListener;

    private static final String TAG = OneButtonFragment.class.getName();
    
    public static OneButtonFragment newInstance(Bundle args) {
        OneButtonFragment fragment = new OneButtonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public OneButtonFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnNoteSelectedListener, or attaching fails with a rethrown
            // ClassCastException.
            mOnNoteSelectedListener = (OnNoteSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement" + OnNoteSelectedListener.TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_one_button, container,
                false);

        mTile = (ThreeClicksTile) view.findViewById(R.id.tile_btn);
        mTileImageView = (ImageView) view.findViewById(R.id.tile_img_view);
        mTileImageLayout = (RelativeLayout) view.findViewById(R.id.tile_img_layout);
        mTileImageText = (ThreeClicksTileText) view.findViewById(R.id.tile_img_text);
        
        Bundle arguments = getArguments();
        final Activity activity = getActivity();
        this.mTileId = arguments.getLong("first_button_id");
        this.mTileTitle = arguments.getString("first_button_text");
        this.mRootId = arguments.getLong("root_id");
        this.mTilePhotoUri = arguments.getString("first_button_photo_uri");
        this.mTilePhotoRemoteUrl = arguments.getString("first_button_photo_remote_url");
        this.mTileTitleHidden = arguments.getBoolean("first_button_title_hidden");

        // For the plain tile, the title is set unless it is hidden, and the tile itself takes the
        // clicks.
        if (this.mTilePhotoUri == null) {
            setTileSize(mTile, activity, false);
            if (!mTileTitleHidden) {
                mTile.setText(this.mTileTitle);
            }
            setTileOnClickListener(mTile);
        } else {
            // Display image tile
            mTile.setVisibility(View.GONE);
            mTileImageLayout.setVisibility(View.VISIBLE);
            if (!mTileTitleHidden) {
                mTileImageText.setText(this.mTileTitle);
            }
            
            // Here the size is set on the layout, while the click goes to the image view inside
            // it; loadImage being true makes the image load run after sizing.
            setTileSize(mTileImageLayout, activity, true);
            setTileOnClickListener(mTileImageView);
        }

        return view;
    }
    
    /**
     * Each click logs an event for the tile id before handing the tile id and root id to the
     * listener.
     */
    private void setTileOnClickListener(View tile) {
        tile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventLogger.tileClickEvent(mTileId);
                mOnNoteSelectedListener.onNoteSelected(mTileId, mRootId);
            }
        });
    }
    
    /**
     * Waits for the first global layout, because the view's width is 0 before it is measured, and
     * the listener removes itself so this runs only once. When the observer is not alive, nothing
     * is resized or loaded.
     */
    private void setTileSize(final View view, final Context context, final boolean loadImage) {

        ViewTreeObserver obTree = view.getViewTreeObserver();
        if (obTree.isAlive()) {
            obTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    final int tileWidth = view.getWidth();

                    // Tiles have a 4:1 aspect ratio
                    final int tileHeight = tileWidth / 4;
                    Log.d(TAG, "tile height: " + tileHeight);
                    ViewGroup.LayoutParams lParam = view
                            .getLayoutParams();

                    lParam.height = tileHeight;
                    view.setLayoutParams(lParam);

                    if (loadImage) {
                        // The local file is resized to exactly tileWidth × tileHeight, e.g.
                        // 800×200 for an 800 px wide tile, so the image matches the tile's 4:1
                        // size.
                        Picasso.with(context)
                                .load("file:"
                                        + context.getFileStreamPath(OneButtonFragment.this.mTilePhotoUri)
                                                .getAbsolutePath())
                                .transform(
                                        new RoundedCornersTransformation(
                                                context, true, true))
                                .resize(tileWidth, tileHeight)
                                .into(mTileImageView, new Callback() {

                                    @Override
                                    public void onSuccess() {
                                    }

                                    // The remote fallback uses the same size and corner
                                    // transformation as the local load.
                                    @Override
                                    public void onError() {
                                        // If there is no image loaded from
                                        // remote server,
                                        // the tile will be empty
                                        Picasso.with(context)
                                                .load(mTilePhotoRemoteUrl)
                                                .transform(
                                                        new RoundedCornersTransformation(
                                                                context, true,
                                                                true))
                                                .resize(tileWidth, tileHeight)
                                                .into(mTileImageView);
                                    }
                                });
                    }
                }
            });
        }
    }
}
