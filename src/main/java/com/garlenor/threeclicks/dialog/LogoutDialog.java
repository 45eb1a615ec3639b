/*
 * Yes/no confirmation for logging out. Yes runs the app's logout routine with the dialog's context
 * and then closes the dialog. No only closes it.
 */
package com.garlenor.threeclicks.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

public class LogoutDialog extends BaseDialog {

    public LogoutDialog(final @NonNull Context context) {
        super(context);

        setContentView(R.layout.dialog_logout);

        Button yesBtn = (Button) findViewById(R.id.alert_yes_btn);
        Button noBtn = (Button) findViewById(R.id.alert_no_btn);


        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs before cancel(), so the dialog is still open while the logout
                // routine works with the context.
                ThreeClicksHelper.logout(context);
                cancel();
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        customizeDialogWidth(context);
    }
}
