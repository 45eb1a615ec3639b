/*
 * Progress dialog shown while the registration type is checked. It cannot be cancelled by back
 * press or outside touch, so the code that opened it must dismiss it.
 */
package com.garlenor.threeclicks.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garlenor.threeclicks.R;

public class CheckingRegistrationTypeProgressDialog extends BaseDialog {

    public CheckingRegistrationTypeProgressDialog(final @NonNull Context context) {
        super(context);

        setContentView(R.layout.dialog_checking_registration_type_in_progress);
        setCancelable(false);

        customizeDialogWidth(context);
    }
}
