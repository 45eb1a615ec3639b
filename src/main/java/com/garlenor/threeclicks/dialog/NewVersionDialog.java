/*
 * Optional-update dialog that shows the current and the new version and lets the user install now
 * or later. Version strings and the download URI come from the Bundle. Install now passes the URI
 * to the hosting context, which must implement OnUpdateStartedListener. Remind later just closes
 * the dialog.
 */
package com.garlenor.threeclicks.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garlenor.threeclicks.OnUpdateStartedListener;
import com.garlenor.threeclicks.R;

public class NewVersionDialog extends BaseDialog {

    private OnUpdateStartedListener mOnUpdateStartedListener;

    public NewVersionDialog(@NonNull final Context context, final @NonNull Bundle arguments) {
        super(context);
        try {
            // Fails during construction with a descriptive ClassCastException when the context is
            // not the listener.
            mOnUpdateStartedListener = (OnUpdateStartedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnUpdateStartedListener");
        }

        setContentView(R.layout.dialog_new_version);

        TextView currentVersionTextView = (TextView) findViewById(R.id.current_ver_txt_view);
        // String concatenation turns a missing "current_version" into the text "null" after the
        // label.
        currentVersionTextView.setText(context.getString(R.string.new_version_description_current_ver) + " " + arguments.getString("current_version"));

        TextView newVersionTextView = (TextView) findViewById(R.id.new_ver_txt_view);
        newVersionTextView.setText(context.getString(R.string.new_version_description_new_ver) + " " + arguments.getString("new_version"));

        Button installNowBtn = (Button) findViewById(R.id.install_now_btn);
        Button remindLaterBtn = (Button) findViewById(R.id.remind_later_btn);

        installNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                // The URI is read from the captured Bundle when the button is pressed, not when
                // the dialog is built. It is null if "new_version_uri" was never put.
                mOnUpdateStartedListener.onUpdateStarted(arguments.getString("new_version_uri"));
            }
        });

        remindLaterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog. Nothing here records the choice or schedules a reminder.
                cancel();
            }
        });

        customizeDialogWidth(context);
    }
}
