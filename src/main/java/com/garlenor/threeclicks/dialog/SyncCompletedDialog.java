/*
 * Notice that a sync has finished, with an OK button that only closes it.
 */
package com.garlenor.threeclicks.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.garlenor.threeclicks.R;

public class SyncCompletedDialog extends BaseDialog {

    public SyncCompletedDialog(final @NonNull Context context) {
        super(context);

        setContentView(R.layout.dialog_sync_completed);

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
