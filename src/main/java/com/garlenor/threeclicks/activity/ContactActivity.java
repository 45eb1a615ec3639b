/*
 * Shows the contact phone number and email address stored in the "prefs" shared preferences and
 * turns each row into a shortcut. Tapping the phone row opens the dialer with the number filled
 * in, and tapping the mail row opens an email composer addressed to the stored address. Both
 * values are read once in onCreate and captured by the click listeners, while the mail subject is
 * read from preferences at each tap. The action bar's up button returns through onBackPressed.
 */
package com.garlenor.threeclicks.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.garlenor.threeclicks.R;

public class ContactActivity extends ThreeClicksBaseActivityWithActionBar {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        final ActionBar ab = getSupportActionBar();
        ab.setTitle(getString(R.string.settings_contact));
        ab.setDisplayHomeAsUpEnabled(true);


        LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.settings_contact_call_layout);
        LinearLayout mailLayout = (LinearLayout) findViewById(R.id.settings_contact_mail_layout);
        TextView phoneNumberTxt = (TextView) findViewById(R.id.settings_contact_phone_number);
        TextView mailTxt = (TextView) findViewById(R.id.settings_contact_mail_address);
        ImageView phoneIcon = (ImageView) findViewById(R.id.settings_contact_phone_icon);
        ImageView mailIcon = (ImageView) findViewById(R.id.settings_contact_mail_icon);


        // The same theme colour tints both icons; SRC_ATOP keeps each icon's shape and replaces
        // only its colour.
        phoneIcon.setColorFilter(ContextCompat.getColor(this, R.color.three_clicks_theme_color), PorterDuff.Mode.SRC_ATOP);
        mailIcon.setColorFilter(ContextCompat.getColor(this, R.color.three_clicks_theme_color), PorterDuff.Mode.SRC_ATOP);


        // A missing key yields an empty string, so the row shows blank text and the intents get an
        // empty number or address rather than null.
        final SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        final String phoneNumber = prefs.getString("app_data_phone", "");
        phoneNumberTxt.setText(phoneNumber);
        final String mailAddress = prefs.getString("app_data_admin_email", "");
        mailTxt.setText(mailAddress);

        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL only prefills the dialer and the user still places the call, so no
                // call permission is involved.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                phoneIntent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(phoneIntent);

            }
        });

        mailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_SENDTO with a bare "mailto:" URI limits the choice to email apps; the
                // recipient goes in EXTRA_EMAIL, which takes a String array.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));

                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailAddress});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, prefs.getString("app_data_contact_subject", ""));

                startActivity(emailIntent);

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int item_id = item.getItemId();

        // Every item is reported as handled by returning true, but only the home (up) arrow has an
        // action.
        switch (item_id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }


}
