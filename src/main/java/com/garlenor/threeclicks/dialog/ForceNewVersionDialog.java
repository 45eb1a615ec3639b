/*
 * Dialog asking the user to install a required new version. The install URL comes from the data
 * field of a JSON error response parsed with Jackson. Install now passes that URL to the hosting
 * context, which must implement OnUpdateStartedListener. Remind later opens a follow-up notice
 * dialog.
 */
package com.garlenor.threeclicks.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.garlenor.threeclicks.OnUpdateStartedListener;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.jackson.response.error.ErrorJson;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ForceNewVersionDialog extends BaseDialog {

    private OnUpdateStartedListener mOnUpdateStartedListener;

    public ForceNewVersionDialog(final @NonNull Context context, String error_response) {
        super(context);

        try {
            // The context must be the listener. Otherwise construction fails at once with a
            // ClassCastException naming the context, not later on a button press.
            mOnUpdateStartedListener = (OnUpdateStartedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnUpdateStartedListener");
        }

        setContentView(R.layout.dialog_force_new_version);

        ObjectMapper mapper = new ObjectMapper();
        ErrorJson errorJson;
        String url = null;

        try {
            // If the response cannot be parsed, the IOException is only printed and url stays
            // null.
            errorJson = mapper.readValue(error_response, ErrorJson.class);
            url = errorJson.getError().getData();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Effectively final copy so the anonymous click listener below can capture it. It may be
        // null after a parse failure, and that null is what onUpdateStarted receives.
        final String finalUrl = url;

        Button installNowBtn = (Button) findViewById(R.id.install_now_btn);
        Button remindLaterBtn = (Button) findViewById(R.id.remind_later_btn);

        installNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this dialog before handing the URL to the listener.
                cancel();
                mOnUpdateStartedListener.onUpdateStarted(finalUrl);
            }
        });

        remindLaterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                // The follow-up dialog is built with the same context and shown after this one
                // closes.
                new ForceNewVersionRemindSelectedDialog(context).show();
            }
        });

        customizeDialogWidth(context);
    }
}
