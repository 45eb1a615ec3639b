/*
 * Progress dialog for an ongoing login. It cannot be cancelled by the user, so the login code must
 * dismiss it.
 */
package com.garlenor.threeclicks.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garlenor.threeclicks.R;

public class LoginInProgressDialog extends BaseDialog {

    public LoginInProgressDialog(final @NonNull Context context) {
        super(context);

        setContentView(R.layout.dialog_login_in_progress);
        setCancelable(false);

        customizeDialogWidth(context);
    }
}
