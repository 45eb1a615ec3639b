/*
 * Generic message dialog with a header, a body, an icon and a single button that closes it. Static
 * factories build the texts and icon for specific form and network errors and pass them to a
 * private getDialog. getDialog packs them into a Bundle under fixed keys, and the constructor
 * reads them back under the same keys. The key strings in getDialog and the constructor must stay
 * identical, or the dialog shows empty texts.
 */
package com.garlenor.threeclicks.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.garlenor.threeclicks.R;

public class BaseOkDialog extends BaseDialog {

    /**
     * Reads header, body, optional button text and icon resource id from args. getString gives
     * null for a missing header or body key, so that view shows no text.
     */
    public BaseOkDialog(final @NonNull Context context, final @NonNull Bundle args) {
        super(context);

        setContentView(R.layout.dialog_base_ok_dialog);

        TextView headerTxtView = (TextView) findViewById(R.id.base_ok_dialog_header_txt_view);
        TextView bodyTxtView = (TextView) findViewById(R.id.base_ok_dialog_body_txt_view);
        ImageView iconImageView = findViewById(R.id.base_ok_dialog_icon);

        Button okButton = (Button) findViewById(R.id.alert_ok_btn);

        headerTxtView.setText(args.getString("base_ok_dialog_header"));
        bodyTxtView.setText(args.getString("base_ok_dialog_body"));

        // The default applies only when the key is absent or maps to null, so the getDialog
        // overload without a button text still gets the localized OK text.
        String okButtonText = args.getString("base_ok_dialog_button_text", context.getString(R.string.alert_OK));
        okButton.setText(okButtonText);

        // getInt returns 0 when the key is absent. Both getDialog overloads always put this key,
        // so dialogs built through them carry a real drawable id.
        iconImageView.setImageResource(args.getInt("base_ok_dialog_icon_id"));

        /* Default ok button listener - just close the dialog */
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button handler only closes the dialog. Callers that need other behaviour can
                // replace this listener after construction.
                cancel();
            }
        });

        // Called after setContentView so the width applies to the dialog window that now holds the
        // layout.
        customizeDialogWidth(context);
    }

    /**
     * Shown when the entered data does not match the database check. Uses the same alert icon as
     * the form-not-filled dialog, with a button telling the user to correct the data.
     */
    public static Dialog getFormWrongNilDatabesVerification(final @NonNull Context context) {
        String header = context.getString(R.string.we_are_sorry_but_the_data_you_entered_is_not_compatible_with_the_NIL_database);
        String body = context.getString(R.string.most_likely_you_made_a_mistake_by_entering_the_PWZ_number_or_choosing_your_date_of_birth);
        String okButtonText = context.getString(R.string.correct_the_data);

        return getDialog(context, header, body, okButtonText, R.drawable.ic_wrong_email_alert);
    }

    /**
     * Shown when some form fields are empty. The button text asks the user to complete the data.
     */
    public static Dialog getFormNotFilledDialog(final @NonNull Context context) {
        String header = context.getString(R.string.we_are_sorry_but_not_all_fields_have_been_filled_out);
        String body = context.getString(R.string.the_completion_of_each_form_field_is_obligatory);
        String okButtonText = context.getString(R.string.complete_the_data);

        return getDialog(context, header, body, okButtonText, R.drawable.ic_wrong_email_alert);
    }

    /**
     * Shown when the device has no internet access. Uses the warning icon and a plain close button
     * text.
     */
    public static Dialog getFormNoInternetDialog(final @NonNull Context context) {
        String header = context.getString(R.string.we_are_sorry_but_the_device_does_not_have_internet_access);
        String body = context.getString(R.string.the_device_must_have_access_to_the_Internet_so_that_verification_of_the_information_provided_is_possible);
        String okButtonText = context.getString(R.string.alert_close);

        return getDialog(context, header, body, okButtonText, R.drawable.ic_warning_alert);
    }

    /**
     * Passes a null button text. The constructor's getString default then fills in the localized
     * OK text.
     */
    private static Dialog getDialog(final @NonNull Context context, final String header, final String body, final @DrawableRes int icon) {
        return getDialog(context, header, body, null, icon);
    }

    /**
     * Single place that writes the Bundle keys the constructor reads. The dialog is returned
     * unshown, so the caller must call show().
     */
    private static Dialog getDialog(final @NonNull Context context, final String header, final String body, final String okButtonText, final @DrawableRes int icon) {
        Bundle args = new Bundle();
        args.putString("base_ok_dialog_header", header);
        args.putString("base_ok_dialog_body", body);
        args.putString("base_ok_dialog_button_text", okButtonText);
        args.putInt("base_ok_dialog_icon_id", icon);

        return new BaseOkDialog(context, args);
    }
}
