/*
 * Lays out up to two tiles from keys in the arguments Bundle, each drawn either as a plain text
 * tile or as an image tile. For each slot, a null photo uri selects the text tile. Otherwise the
 * text tile is hidden and the image layout shown, with the picture loaded from app storage and the
 * remote URL used as a fallback. Tile heights are set after the first layout pass from the
 * measured width. Clicks either report the note to the host activity as OnNoteSelectedListener or
 * open LiveSearchListActivity, and a second button id of -1 leaves an invisible placeholder.
 */
package com.garlenor.threeclicks.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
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
import com.garlenor.threeclicks.activity.LiveSearchListActivity;
import com.garlenor.threeclicks.ui.ThreeClicksTile;
import com.garlenor.threeclicks.ui.ThreeClicksTileText;
import com.garlenor.threeclicks.utils.EventLogger;
import com.garlenor.threeclicks.utils.RoundedCornersTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class TwoButtonsFragment extends Fragment {
    private static final String TAG = TwoButtonsFragment.class.getName();

    /**
     * Text-only tiles; each is hidden with GONE when its slot has a photo uri.
     */
    private ThreeClicksTile mFirstTile;
    private ThreeClicksTile mSecondTile;

    /**
     * Image-tile containers, made visible only when the slot has a photo uri; the five-argument
     * setTileSize resizes the container and loads the picture into the matching ImageView.
     */
    private RelativeLayout mFirstTileImgLayout;
    private RelativeLayout mSecondTileImgLayout;

    private ImageView mFirstTileImgView;
    private ImageView mSecondTileImgView;

    private ThreeClicksTileText mFirstTileImgText;
    private ThreeClicksTileText mSecondTileImgText;

    private String mFirstTileTitle;
    private String mSecondTileTitle;

    private String mFirstTileType;
    private String mSecondTileType;

    /**
     * Note ids the tiles open; the second holds -1 when the Bundle has no second button id.
     */
    private long mFirstTileId;
    private long mSecondTileId;

    private String mFirstTilePhotoUri;
    private String mSecondTilePhotoUri;

    private String mFirstTilePhotoRemoteUrl;
    private String mSecondTilePhotoRemoteUrl;

    private boolean mFirstTileTitleHidden;
    private boolean mSecondTileTitleHidden;

    /**
     * Root id sent along with every tile selection to onNoteSelected.
     */
    private long mRootId;

    private OnNoteSelectedListener mOnNoteSelectedListener;

    public static TwoButtonsFragment newInstance(Bundle arguments) {
        final TwoButtonsFragment twoButtonsFragment = new TwoButtonsFragment();
        twoButtonsFragment.setArguments(arguments);

        return twoButtonsFragment;
    }

    public TwoButtonsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Clicks on "tile" type tiles call this listener, so the host activity must implement
        // OnNoteSelectedListener or attaching fails with a ClassCastException.
        try {
            mOnNoteSelectedListener = (OnNoteSelectedListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    "must implement" + OnNoteSelectedListener.TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_two_buttons, container, false);

        mFirstTile = (ThreeClicksTile)view.findViewById(R.id.first_tile_btn);
        mSecondTile = (ThreeClicksTile)view.findViewById(R.id.second_tile_btn);

        mFirstTileImgLayout = (RelativeLayout)view.findViewById(R.id.first_tile_img_layout);
        mSecondTileImgLayout = (RelativeLayout)view.findViewById(R.id.second_tile_img_layout);

        mFirstTileImgView = (ImageView)view.findViewById(R.id.first_tile_img_view);
        mSecondTileImgView = (ImageView)view.findViewById(R.id.second_tile_img_view);

        mFirstTileImgText = (ThreeClicksTileText)view.findViewById(R.id.first_tile_img_text);
        mSecondTileImgText = (ThreeClicksTileText)view.findViewById(R.id.second_tile_img_text);

        final Bundle arguments = getArguments();
        final Activity activity = getActivity();

        mFirstTileId = arguments.getLong("first_button_id");
        // The -1 default marks an absent second button and is tested below to choose the
        // placeholder; the first id has no such default and reads 0 when missing.
        mSecondTileId = arguments.getLong("second_button_id", -1);

        mFirstTileTitle = arguments.getString("first_button_text");
        mSecondTileTitle = arguments.getString("second_button_text");

        mRootId = arguments.getLong("root_id");

        mFirstTilePhotoUri = arguments.getString("first_button_photo_uri");
        mFirstTilePhotoRemoteUrl = arguments.getString("first_button_photo_remote_url");

        mSecondTilePhotoUri = arguments.getString("second_button_photo_uri");
        mSecondTilePhotoRemoteUrl = arguments.getString("second_button_photo_remote_url");

        mFirstTileTitleHidden = arguments.getBoolean("first_button_title_hidden");
        mSecondTileTitleHidden = arguments.getBoolean("second_title_button_hidden");

        mFirstTileType = arguments.getString("first_button_type");
        mSecondTileType = arguments.getString("second_button_type");

        // A null local photo uri chooses the text tile; any non-null value switches to the image
        // tile, whose loader tries the remote URL if the local file fails.
        if (mFirstTilePhotoUri == null) {
            setTileSize(mFirstTile);

            if (!mFirstTileTitleHidden) {
                mFirstTile.setText(mFirstTileTitle);
            }

            // Type "tile" reports the note to the host, "paragraph" opens the live search list,
            // and any other type, including null, leaves the text tile with no click listener.
            if ("tile".equals(mFirstTileType)) {
                setTileOnClickListener(mFirstTile, mFirstTileId);
            } else if ("paragraph".equals(mFirstTileType)) {
                setLiveSearchListOnClickListener(mFirstTile, mFirstTileId, mFirstTileTitle);
            }
        } else {
            mFirstTile.setVisibility(View.GONE);
            mFirstTileImgLayout.setVisibility(View.VISIBLE);

            if (!mFirstTileTitleHidden) {
                mFirstTileImgText.setText(mFirstTileTitle);
            }

            // The image tile always gets the note-selection listener, whatever its type, and the
            // listener is set on the ImageView rather than on its layout.
            setTileSize(mFirstTileImgLayout, mFirstTileImgView, activity, mFirstTilePhotoUri,
                    mFirstTilePhotoRemoteUrl);
            setTileOnClickListener(mFirstTileImgView, mFirstTileId);
        }

        if (mSecondTileId != -1) {
            if (mSecondTilePhotoUri == null) {
                setTileSize(mSecondTile);

                if (!mSecondTileTitleHidden) {
                    mSecondTile.setText(mSecondTileTitle);
                }

                if ("tile".equals(mSecondTileType)) {
                    setTileOnClickListener(mSecondTile, mSecondTileId);
                } else if ("paragraph".equals(mSecondTileType)) {
                    setLiveSearchListOnClickListener(mSecondTile, mSecondTileId, mSecondTileTitle);
                }
            } else {
                mSecondTile.setVisibility(View.GONE);
                mSecondTileImgLayout.setVisibility(View.VISIBLE);

                if (!mSecondTileTitleHidden) {
                    mSecondTileImgText.setText(mSecondTileTitle);
                }

                setTileSize(mSecondTileImgLayout, mSecondTileImgView, activity, mSecondTilePhotoUri,
                        mSecondTilePhotoRemoteUrl);
                setTileOnClickListener(mSecondTileImgView, mSecondTileId);
            }
        } else {
            // INVISIBLE, unlike GONE, keeps the empty slot's space, and sizing it anyway gives the
            // placeholder the same computed height as a real tile.
            setTileSize(mSecondTile);
            mSecondTile.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Each click logs the id through EventLogger first, then calls onNoteSelected with that id and
     * mRootId.
     */
    private void setTileOnClickListener(final View tile, final long id) {
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.tileClickEvent(id);
                mOnNoteSelectedListener.onNoteSelected(id, mRootId);
            }
        });
    }

    /**
     * Instead of notifying the host, this starts LiveSearchListActivity with the note id and title
     * as "note_id" and "title" extras.
     */
    private void setLiveSearchListOnClickListener(final View tile, final long noteId,
                                                  final String noteTitle) {
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent liveSearchListIntent = new Intent(getActivity(), LiveSearchListActivity.class);
                liveSearchListIntent.putExtra("note_id", noteId);
                liveSearchListIntent.putExtra("title", noteTitle);

                startActivity(liveSearchListIntent);
            }
        });
    }

    /**
     * A view's width is known only after layout, so the height is set from a one-shot global
     * layout listener. The listener removes itself on its first call; without that, each
     * setLayoutParams would trigger another layout pass and another resize.
     */
    private void setTileSize(final View tile) {
        final ViewTreeObserver viewTreeObserver = tile.getViewTreeObserver();

        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tile.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    int twoButtonsFragmentInnerSpacing = (int)getActivity().getResources()
                            .getDimension(R.dimen.two_buttons_fragment_inside_margin);

                    // Height is half of the width plus the inner margin, using integer division: a
                    // 500 px width and a 20 px margin give (500 + 20) / 2 = 260 px.
                    int tileHeight = (tile.getWidth() + twoButtonsFragmentInnerSpacing)/2;

                    Log.d(TAG, "tile height: " + tileHeight);

                    final ViewGroup.LayoutParams imageViewLayoutParams = tile.getLayoutParams();
                    imageViewLayoutParams.height = tileHeight;
                    tile.setLayoutParams(imageViewLayoutParams);
                }
            });
        }
    }

    /**
     * Applies the same height rule to the image container, then loads the picture resized to
     * exactly the computed width and height so the bitmap matches the tile.
     */
    private void setTileSize(final View tileLayout, final ImageView tileImageView,
                             final Context context, final String fileName, final String remoteUrl) {

        final ViewTreeObserver viewTreeObserver = tileLayout.getViewTreeObserver();

        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tileLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    int twoButtonsFragmentInnerSpacing = (int)getActivity().getResources()
                            .getDimension(R.dimen.two_buttons_fragment_inside_margin);

                    int tileWidth = tileLayout.getWidth();
                    int tileHeight = (tileWidth + twoButtonsFragmentInnerSpacing)/2;

                    Log.d(TAG, "tile height: " + tileHeight);

                    final ViewGroup.LayoutParams imageViewLayoutParams = tileLayout.getLayoutParams();
                    imageViewLayoutParams.height = tileHeight;
                    tileLayout.setLayoutParams(imageViewLayoutParams);

                    // getFileStreamPath resolves fileName inside the app's private files
                    // directory, and the "file:" prefix makes Picasso read it as a local file.
                    String picturePath = context.getFileStreamPath(fileName).getAbsolutePath();

                    Picasso.with(context).load("file:" + picturePath)
                            .transform(new RoundedCornersTransformation(context, true, true))
                            .resize(tileWidth, tileHeight)
                            .into(tileImageView, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                // If the local file cannot be loaded, the same rounded, resized
                                // request is retried from the remote URL; that second load has no
                                // callback, so a further failure is not handled here.
                                @Override
                                public void onError() {
                                    Picasso.with(context).load(remoteUrl)
                                            .transform(new RoundedCornersTransformation(context, true, true))
                                            .resize(tileWidth, tileHeight)
                                            .into(tileImageView);
                                }
                            });
                }
            });
        }
    }
}
