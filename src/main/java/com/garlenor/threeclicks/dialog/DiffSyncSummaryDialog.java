/*
 * Summary dialog shown after a differential sync. It prints how many objects were inserted,
 * updated and deleted, each as a localized label followed by a count from the Bundle. The OK
 * button closes it.
 */
package com.garlenor.threeclicks.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garlenor.threeclicks.R;

public class DiffSyncSummaryDialog extends BaseDialog {

    private TextView mInsertedTextView;
    private TextView mUpdatedTextView;
    private TextView mDeletedTextView;

    public DiffSyncSummaryDialog(final @NonNull Context context, final @NonNull Bundle args) {
        super(context);

        setContentView(R.layout.dialog_diff_sync_summary);

        mInsertedTextView = (TextView) findViewById(R.id.inserted_txt_view);
        // Bundle.getInt returns 0 for a missing key. If "inserted_objects" is 5 the view reads
        // "<label> 5"; if it is absent it reads "<label> 0".
        mInsertedTextView.setText(context.getString(R.string.diff_sync_completed_description_inserted) + " " + args.getInt("inserted_objects"));

        mUpdatedTextView = (TextView) findViewById(R.id.updated_txt_view);
        mUpdatedTextView.setText(context.getString(R.string.diff_sync_completed_description_updated) + " " + args.getInt("updated_objects"));

        mDeletedTextView = (TextView) findViewById(R.id.deleted_txt_view);
        mDeletedTextView.setText(context.getString(R.string.diff_sync_completed_description_deleted) + " " + args.getInt("deleted_objects"));

        // The OK button id is the same one used by the other OK dialogs, so the layout must define
        // alert_ok_btn.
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
