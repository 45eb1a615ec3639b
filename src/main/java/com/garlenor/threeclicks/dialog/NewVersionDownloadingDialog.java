/*
 * Progress dialog shown while a new version downloads. It cannot be cancelled by the user, so the
 * download code must dismiss it.
 */
package com.garlenor.threeclicks.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garlenor.threeclicks.R;

public class NewVersionDownloadingDialog extends BaseDialog {

    public NewVersionDownloadingDialog(final @NonNull Context context) {
        super(context);

        setContentView(R.layout.dialog_new_version_downloading);
        setCancelable(false);

        customizeDialogWidth(context);
    }
}
