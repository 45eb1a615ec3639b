/*
 * Progress dialog for a running sync. It cannot be cancelled by the user, so the sync code must
 * dismiss it.
 */
package com.garlenor.threeclicks.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garlenor.threeclicks.R;

public class SyncInProgressDialog extends BaseDialog {

    public SyncInProgressDialog(final @NonNull Context context) {
        super(context);

        setContentView(R.layout.dialog_sync_in_progress);
        setCancelable(false);

        customizeDialogWidth(context);
    }
}
