/*
 * Non-cancellable progress dialog with a caller-supplied title and body and a tinted image that
 * spins until the dialog is dismissed. A CountDownTimer started in the constructor drives the
 * rotation. The onDismiss override inherited from BaseDialog's self-registered listener stops that
 * timer.
 */
package com.garlenor.threeclicks.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.CountDownTimer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.garlenor.threeclicks.R;

public class WorkInProgressDialog extends BaseDialog {

    /**
     * Kept so onDismiss can stop the ticks. Otherwise the timer would keep rotating a view that is
     * no longer on screen.
     */
    private final CountDownTimer mAnimationTimer;

    public WorkInProgressDialog(final @NonNull Context context, final String title, final String body) {
        super(context);

        setContentView(R.layout.dialog_work_in_progress);
        setCancelable(false);

        ((TextView) findViewById(R.id.work_in_progress_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.work_in_progress_dialog_body)).setText(body);

        final ImageView circleProgressBar = findViewById(R.id.diff_sync_progress);
        // SRC_ATOP recolours the image's visible pixels with the theme colour and keeps its
        // transparency.
        circleProgressBar.setColorFilter(ContextCompat.getColor(context, R.color.three_clicks_theme_color), PorterDuff.Mode.SRC_ATOP);

        customizeDialogWidth(context);

        /* Internal animation, until the dialog is dismissed */
        mAnimationTimer = new CountDownTimer(Long.MAX_VALUE, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                circleProgressBar.setRotation(circleProgressBar.getRotation() + 30f);
            }

            @Override
            public void onFinish() {}

        }.start();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Keeps BaseDialog's dismiss handling before stopping the animation timer.
        super.onDismiss(dialog);
        mAnimationTimer.cancel();
    }
}
