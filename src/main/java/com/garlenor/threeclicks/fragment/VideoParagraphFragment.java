/*
 * Shows a video paragraph as a header, a thumbnail and a play button. It reads the note id, file
 * address and download id from the arguments into fields inherited from FileDownloaderFragment.
 * The thumbnail is loaded with Picasso from app storage, falling back to the remote thumbnail URL
 * on error, and is scaled to the screen width minus two button margins. Pressing play hands those
 * fields to ThreeClicksHelper.openVideoActivity, and a long press on the header opens a
 * ParagraphInfoDialog.
 */
package com.garlenor.threeclicks.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.databinding.FragmentVideoParagraphBinding;
import com.garlenor.threeclicks.dialog.ParagraphInfoDialog;
import com.garlenor.threeclicks.utils.RoundedCornersTransformation;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class VideoParagraphFragment extends FileDownloaderFragment {
    private static final String TAG = VideoParagraphFragment.class.getName();

    public static final String VIDEO_URL = "video_url";
    public static final String PARENT_ID = "parent_id";
    public static final String NOTEBOOK_ID = "notebook_id";

    private FragmentVideoParagraphBinding mBinding;

    private String mVideoThumbnailUri;
    private String mVideoThumbnailRemoteUri;

    public static VideoParagraphFragment newInstance(Bundle arguments) {
        VideoParagraphFragment videoParagraphFragment = new VideoParagraphFragment();
        videoParagraphFragment.setArguments(arguments);

        return videoParagraphFragment;
    }

    public VideoParagraphFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_video_paragraph, container, false);
        final Context context = getActivity();

        final Bundle arguments = getArguments();
        String title = arguments.getString("title");

        // With the header hidden, root padding is dropped and actionBarRounding becomes true; that
        // flag is passed to RoundedCornersTransformation for both the local and the remote
        // thumbnail load.
        boolean actionBarRounding = false;
        if (arguments.getBoolean("title_hidden")) {
            mBinding.paragraphHeader.setVisibility(View.GONE);
            mBinding.getRoot().setPadding(0, 0, 0, 0);
            actionBarRounding = true;
        } else {
            mBinding.paragraphHeader.setText(title);
        }

        // These inherited fields are filled before setDownloadControls runs and are read again by
        // the play button's click handler.
        mNoteId = arguments.getLong("note_id");
        mFileAddress = arguments.getString("content_value");
        mVideoThumbnailUri = arguments.getString("video_thumbnail_uri");
        mVideoThumbnailRemoteUri = arguments.getString("video_thumbnail_remote_url");
        mDownloadId = arguments.getLong("download_id");

        setDownloadControls(mBinding.downloadRemoveMediaFileBtn);

        Resources resources = context.getResources();
        // The target width is the screen width less one button margin on each side; for 1080 px
        // and a 16 px margin that is 1080 - 32 = 1048 px. Passing 0 as the height to resize keeps
        // the image's aspect ratio.
        final int thumbnailWidth = resources.getDisplayMetrics().widthPixels -
                (int)(resources.getDimension(R.dimen.button_margin) * 2);

        String thumbnailFilePath = context.getFileStreamPath(mVideoThumbnailUri).getAbsolutePath();

        // The anonymous Callback can capture only effectively final locals, and actionBarRounding
        // is reassigned above, so a final copy is used in the fallback.
        final boolean finalActionBarRounding = actionBarRounding;

        Picasso.with(context).load("file:" + thumbnailFilePath).resize(thumbnailWidth, 0)
                .transform(new RoundedCornersTransformation(getActivity(), actionBarRounding, true))
                .into(mBinding.videoThumbnail, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    // When the local thumbnail fails, it is reloaded from the remote URL with the
                    // same width and rounding; a failure of that load has no callback.
                    @Override
                    public void onError() {
                        Picasso.with(context).load(mVideoThumbnailRemoteUri)
                                .resize(thumbnailWidth, 0)
                                .transform(new RoundedCornersTransformation(context,
                                        finalActionBarRounding, true))
                                .into(mBinding.videoThumbnail);
                    }
                });

        // Only the header carries the long-press listener, so when the header is hidden the info
        // dialog cannot be opened from this view.
        mBinding.paragraphHeader.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new ParagraphInfoDialog(getActivity(), arguments).show();
                return false;
            }
        });

        mBinding.playVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThreeClicksHelper.openVideoActivity(mNoteId, mDownloadId, mFileAddress, getActivity());
            }
        });

        return mBinding.getRoot();
    }
}
