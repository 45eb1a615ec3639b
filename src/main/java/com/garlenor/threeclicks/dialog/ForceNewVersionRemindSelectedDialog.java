/*
 * Notice shown after the user picks remind later on the forced-update dialog. It has one OK
 * button, which only closes it.
 */
package com.garlenor.threeclicks.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.garlenor.threeclicks.R;

public class ForceNewVersionRemindSelectedDialog extends BaseDialog {

    public ForceNewVersionRemindSelectedDialog(final @NonNull Context context) {
        super(context);

        setContentView(R.layout.dialog_force_new_version_remind_selected);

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
