/*
 * Dialog that shows a paragraph's author, certifier and last update time, and logs an info-clicked
 * event for the note. updated_at arrives as a string of epoch seconds and is converted to
 * milliseconds before it is formatted. The OK button closes it.
 */
package com.garlenor.threeclicks.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.utils.EventLogger;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

public class ParagraphInfoDialog extends BaseDialog {

    public ParagraphInfoDialog(final @NonNull Context context, final @NonNull Bundle args) {
        super(context);

        long noteServerId = args.getLong("note_id");
        // Logged as soon as the dialog is constructed, whether or not it is shown later.
        EventLogger.infoClickedEvent(noteServerId);

        setContentView(R.layout.dialog_paragraph_info);

        TextView authorTxtView = (TextView) findViewById(R.id.author_txt_view);
        authorTxtView.setText(context.getString(R.string.paragraph_info_author) + " " + args.getString("author"));

        TextView certifiedByTxtView = (TextView) findViewById(R.id.certified_by_txt_view);
        certifiedByTxtView.setText(context.getString(R.string.paragraph_info_confirmed_by) + " " + args.getString("certified_by"));

        TextView updatedAtTxtView = (TextView) findViewById(R.id.updated_at_txt_view);
        // updated_at is given in seconds
        long updatedAtMillis = Long.parseLong(args.getString("updated_at")) * 1000L;
        // In this pattern "kk" prints hours 1-24 and "MM" is the month, giving day-month-year then
        // hour:minute.
        String formattedUpdatedAt = ThreeClicksHelper.millisToDate(updatedAtMillis, "dd-MM-yyyy kk:mm");
        updatedAtTxtView.setText(context.getString(R.string.paragraph_info_updated_at) + " " + formattedUpdatedAt);

        Button okButton = (Button) findViewById(R.id.alert_ok_btn);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        customizeDialogWidth(context);
    }
}
