/*
 * Dialog that shows a server-provided title and description for an invalid email. It parses the
 * JSON error response with Jackson and picks the Polish message when the device language is
 * Polish, and the English one otherwise. If parsing fails, the header and body keep whatever text
 * the layout defines.
 */
package com.garlenor.threeclicks.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.jackson.response.error.ErrorJson;
import com.garlenor.threeclicks.jackson.response.error.ErrorMessageContentJson;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Locale;

public class IncorrectEmailDialog extends BaseDialog {

    public IncorrectEmailDialog(final @NonNull Context context, String error_response) {
        super(context);

        setContentView(R.layout.dialog_incorrect_email);

        TextView headerTxtView = (TextView) findViewById(R.id.incorrect_email_header_txt_view);
        TextView bodyTxtView = (TextView) findViewById(R.id.incorrect_email_body_txt_view);

        ObjectMapper mapper = new ObjectMapper();
        ErrorJson errorJson;
        ErrorMessageContentJson errorMessageContentJson;

        try {
            errorJson = mapper.readValue(error_response, ErrorJson.class);

            // Locale.getDefault().getLanguage() gives lowercase ISO codes, so only a Polish
            // default locale matches "pl". Every other language, or none, falls back to the
            // English message.
            if ("pl".equals(Locale.getDefault().getLanguage())) {
                errorMessageContentJson = errorJson.getError().getMessage().getPl();
            } else {
                errorMessageContentJson = errorJson.getError().getMessage().getEn();
            }

            headerTxtView.setText(errorMessageContentJson.getTitle());
            bodyTxtView.setText(errorMessageContentJson.getDescription());

        } catch (IOException e) {
            // IOException from readValue is only printed. The texts are not set and the dialog
            // still opens with its OK button.
            e.printStackTrace();
        }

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
