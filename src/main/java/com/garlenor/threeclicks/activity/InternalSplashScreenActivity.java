/*
 * Shows a full-screen splash image with the navigation bar hidden and holds the user for three
 * seconds under a circular countdown before letting them leave. The image comes from a private
 * file named by the "splashscreen_uri" extra, with "splashscreen_remote_url" as a fallback, and
 * whichever load path ends calls setTimer. setTimer runs a background loop that pushes progress
 * and the 3-2-1 digits to the UI thread. A main-thread handler then swaps the countdown for the
 * close button and enables the back key after 3000 ms.
 */
package com.garlenor.threeclicks.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ui.CustomCircularProgressBar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class InternalSplashScreenActivity extends ThreeClicksBaseActivity {

    private ImageView mCloseBtn;
    private RelativeLayout mTimerLayout;
    private CustomCircularProgressBar mTimer;
    private TextView mTimerText;
    /**
     * Stays false until the countdown ends, so onBackPressed ignores the back key during the three
     * seconds.
     */
    private boolean mIsBackKeyEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_splash_screen);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        Bundle extras = getIntent().getExtras();
        String imageUri = "";
        String imageRemoteUrl = "";
        if (extras != null) {
            // Without extras both paths stay empty, so the local load fails and, with no remote
            // URL, the timer starts over a blank image.
            imageUri = getFileStreamPath(extras.getString("splashscreen_uri")).getAbsolutePath();
            imageRemoteUrl = extras.getString("splashscreen_remote_url");
        }

        final ImageView internalSplashScreenImage = (ImageView) findViewById(R.id.internal_splash_screen_image);
        mCloseBtn = (ImageView) findViewById(R.id.internal_splash_screen_close_btn);
        mTimer = (CustomCircularProgressBar) findViewById(R.id.internal_splash_screen_timer);
        mTimerLayout = (RelativeLayout) findViewById(R.id.internal_splash_screen_timer_layout);
        mTimerText = (TextView) findViewById(R.id.internal_splash_screen_timer_text);

        mTimer.setColor(Color.WHITE);
        // The progress ring is drawn in white and fills counterclockwise.
        mTimer.setProgressCounterclockwise(true);

        final String imageRemoteUrlFinal = imageRemoteUrl;
        // The timer starts once the local image, or else the remote one, has loaded; with no
        // remote URL, or when both fail, it starts without an image, so the screen can be closed.
        Picasso.with(this).load("file:" + imageUri).fit().centerCrop().into(internalSplashScreenImage, new Callback() {
            @Override
            public void onSuccess() {
                setTimer();
            }

            @Override
            public void onError() {
                if (TextUtils.isEmpty(imageRemoteUrlFinal)) {
                    setTimer();
                    return;
                }
                Picasso.with(InternalSplashScreenActivity.this).load(imageRemoteUrlFinal).fit().centerCrop().into(internalSplashScreenImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        setTimer();
                    }

                    @Override
                    public void onError() {
                        setTimer();
                    }
                });
            }
        });


        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back only closes the screen after setTimer's delayed task has set the flag; before that,
        // presses are swallowed.
        if (mIsBackKeyEnabled) {
            finish();
        }
    }

    /**
     * Called from Picasso's callbacks, which run on the main thread, so the Handler created below
     * posts to the main looper.
     */
    private void setTimer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long startTime = System.currentTimeMillis();
                    long elapsedTime = System.currentTimeMillis() - startTime;
                    float progress;
                    long timerText = 3;
                    // Polls about every 10 ms, and progress runs from 0 toward 1; for example, an
                    // elapsed time of 1500 ms gives 0.5.
                    while (elapsedTime < 3000L) {
                        progress = ((float) elapsedTime) / 3000.0F;
                        updateTimerProgress(progress);
                        long remainTime = 3000L - elapsedTime;
                        // Each digit is shown once, as the remaining time crosses a second
                        // boundary. At a remaining 2999 ms the quotient is 2, so "3" shows and
                        // timerText drops to 2; at 1999 "2" shows, and at 999 "1" shows. At
                        // exactly 3000 the check is false, so "3" is not shown twice.
                        if (timerText > remainTime / 1000) {
                            updateTimerText(String.valueOf(timerText));
                            timerText = remainTime / 1000;
                        }
                        Thread.sleep(10);
                        elapsedTime = System.currentTimeMillis() - startTime;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        Handler handler = new Handler();
        // Runs independently of the loop thread after the same 3000 ms, and makes the state change
        // that allows leaving.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTimerLayout.setVisibility(View.GONE);
                mCloseBtn.setVisibility(View.VISIBLE);
                mIsBackKeyEnabled = true;
            }
        }, 3000L);
    }

    /**
     * The loop runs on a background thread that can't touch views, so the value is handed to the
     * UI thread.
     */
    private synchronized void updateTimerProgress(final float percentage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTimer.setProgress(percentage);
            }
        });
    }

    private synchronized void updateTimerText(final String remainingTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTimerText.setAlpha(1f);
                mTimerText.setText(remainingTime);
                // Each digit fades out over 900 ms, just under the one second before the next
                // digit appears.
                mTimerText.animate().alpha(0f).setDuration(900).start();
            }
        });
    }
}
