/*
 * Base for the app's custom dialogs: strips the title bar, applies an inset background and
 * registers itself as its own dismiss listener, so subclasses can react to dismissal by overriding
 * onDismiss. Subclasses set their own layout and then call customizeDialogWidth.
 */
package com.garlenor.threeclicks.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.garlenor.threeclicks.R;

public class BaseDialog extends Dialog implements DialogInterface.OnDismissListener {

    public BaseDialog(@NonNull final Context context) {
        super(context);

        // Must run before any setContentView call. Subclasses call setContentView only after this
        // constructor returns, so the order holds.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_background_inset);

        setOnDismissListener(this);
    }

    /**
     * Empty hook, reached on every dismissal because the constructor registered this dialog as its
     * listener.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    protected void customizeDialogWidth(@NonNull final Context context) {
        Resources resources = context.getResources();

        double dialogProportion = 0.85; //85% of the full screen width

        // On a 1080-pixel-wide screen: 1080 * 0.85 = 918.0, cast to 918 pixels.
        int width = (int) (resources.getDisplayMetrics().widthPixels * dialogProportion);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        getWindow().setLayout(width, height);
    }
}
