/*
 * Opens the user's mail app with a message to the address stored as "app_data_contact_email",
 * using "app_data_share_subject" as the subject and the typed opinion as the body. Both
 * preferences are read when the button is tapped, and a missing one gives an empty string.
 */
package com.garlenor.threeclicks.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import com.garlenor.threeclicks.R;

/**
 * Sends the user's opinion by mail to the contact address of the stored app data, with its share
 * subject.
 */
public class ShareOpinionActivity extends ThreeClicksBaseActivityWithActionBar {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_opinion);

        final ActionBar ab = getSupportActionBar();
        ab.setTitle(getString(R.string.settings_share));
        ab.setDisplayHomeAsUpEnabled(true);

        final EditText opinionText = (EditText) findViewById(R.id.share_opinion_text);
        findViewById(R.id.share_opinion_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a bare "mailto:" URI limits the choice to mail apps. The
                // recipient is passed separately through EXTRA_EMAIL as a one-element array.
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{prefs.getString("app_data_contact_email", "")});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, prefs.getString("app_data_share_subject", ""));
                // The text is read at tap time, so the current contents of the field are sent.
                emailIntent.putExtra(Intent.EXTRA_TEXT, opinionText.getText().toString());
                startActivity(emailIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every item counts as handled, including any that is not the home arrow.
        return true;
    }
}
