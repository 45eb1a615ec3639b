/*
 * Adds a thin horizontal progress bar that shows overall file download progress. It is drawn over
 * the window's decor view and centred on the lower edge of the action bar. onCreate builds the bar
 * and places it once layout is known. onResume registers a local receiver for the downloading
 * status broadcasts and onPause removes it, alongside the receivers the parent class manages. The
 * bar is visible only while FileDownloaderService reports it is running, which is checked on
 * resume and on every status broadcast.
 */
package com.garlenor.threeclicks.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.utils.FileDownloaderService;

public abstract class ThreeClicksBaseActivityWithActionBar extends ThreeClicksBaseActivity {

    private ProgressBar mProgressBar;
    private BroadcastReceiver mDownloadingStatusBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in code with the horizontal style, so it shows a progress value rather than a
        // spinner.
        mProgressBar = new ProgressBar(
                this, null, android.R.attr.progressBarStyleHorizontal);
        final int progressBarHeight = (int) getResources().getDimension(R.dimen.top_downloading_progress_bar_height);
        mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                progressBarHeight));
        mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.top_downloading_progress_bar));
        ((FrameLayout) getWindow().getDecorView()).addView(mProgressBar);
        mProgressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int actionBarHeight = 0;
                int statusBarHeight = 0;
                final TypedValue tv = new TypedValue();
                // The status bar height is only added when actionBarSize resolves. Otherwise both
                // heights stay 0 and the bar sits at the top edge, with half of it above the
                // window.
                if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

                    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                    }
                }

                // Centres the bar on the action bar's bottom edge: with a 56 px action bar, a 24
                // px status bar and an 8 px bar, y = 56 + 24 - 4 = 76.
                mProgressBar.setY(actionBarHeight + statusBarHeight - progressBarHeight / 2);
                // Removed after the first pass, so later layouts do not move the bar again.
                mProgressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        //
        // Listen for file downloading status broadcast
        //
        IntentFilter downloadingStatusBroadcastIntentFilter = new IntentFilter("com.garlenor.threeclicks.utils.BROADCAST_FILE_DOWNLOADING_STATUS_CHANGE");
        downloadingStatusBroadcastIntentFilter.addAction("com.garlenor.threeclicks.utils.BROADCAST_FILE_DOWNLOADING_STATUS");
        mDownloadingStatusBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only the STATUS action carries a progress value; the STATUS_CHANGE action just
                // triggers the visibility check below.
                if ("com.garlenor.threeclicks.utils.BROADCAST_FILE_DOWNLOADING_STATUS".equals(action)) {
                    int totalDownloadingProgress = intent.getIntExtra("total_downloading_progress", 0);
                    mProgressBar.setProgress(totalDownloadingProgress);
                }
                refreshProgressBarVisibility();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadingStatusBroadcastReceiver, downloadingStatusBroadcastIntentFilter);
        // Checked once on resume, since broadcasts sent while paused were not received.
        refreshProgressBarVisibility();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the instance created in the matching onResume; super.onPause has already
        // removed the parent's receivers.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadingStatusBroadcastReceiver);
    }

    private void refreshProgressBarVisibility() {
        if (FileDownloaderService.isServiceRunning()) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
