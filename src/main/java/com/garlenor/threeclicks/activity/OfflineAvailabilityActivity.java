/*
 * Binds three switches to boolean settings in "prefs" and offers two buttons that delete
 * downloaded content. bindSwitch shows the stored value, false when unset, before it attaches its
 * listener. From then on each toggle is stored at once. Turning a switch on also starts
 * downloading files list elements and media, while turning one off only stores the setting.
 * Deleting all files goes through a dialog, while deleting media files starts at once from its
 * button.
 */
package com.garlenor.threeclicks.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.databinding.ActivityOfflineAvailabilityBinding;
import com.garlenor.threeclicks.dialog.DeleteAllFilesDialog;
import com.garlenor.threeclicks.utils.Consts;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

/**
 * The download settings: automatic media and files downloading and the use of mobile data, and
 * the deletion of downloaded files and media files.
 */
public class OfflineAvailabilityActivity extends ThreeClicksBaseActivityWithActionBar {

    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data binding provides the layout's switches and buttons as fields of this binding.
        ActivityOfflineAvailabilityBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_offline_availability);

        final ActionBar ab = getSupportActionBar();
        ab.setTitle(getString(R.string.settings_offline_availability));
        ab.setDisplayHomeAsUpEnabled(true);

        mPrefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        bindSwitch(binding.automaticMediaDownloadingSwitch, Consts.SETTINGS_AUTOMATIC_MEDIA_DOWNLOADING);
        bindSwitch(binding.automaticFilesDownloadingSwitch, Consts.SETTINGS_AUTOMATIC_FILES_DOWNLOADING);
        bindSwitch(binding.downloadUsingMobileDataSwitch, Consts.SETTINGS_DOWNLOAD_USING_MOBILE_DATA);

        binding.deleteAllFilesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeleteAllFilesDialog(OfflineAvailabilityActivity.this).show();
            }
        });
        binding.deleteMediaFilesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Media files are deleted at once, with no dialog, unlike the delete-all button.
                ThreeClicksHelper.deleteMediaFiles(OfflineAvailabilityActivity.this);
            }
        });
    }

    /**
     * Shows the setting and writes every change; switching a download on starts the downloads
     * that it allows.
     */
    private void bindSwitch(SwitchCompat settingSwitch, final String setting) {
        // The value is set before the listener is attached, so showing it neither writes it back
        // nor starts downloads.
        settingSwitch.setChecked(mPrefs.getBoolean(setting, false));
        settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes the value before it returns, so it is stored before the downloads
                // start on the next line.
                mPrefs.edit().putBoolean(setting, isChecked).commit();
                if (isChecked) {
                    ThreeClicksHelper.downloadFilesListElementsAndMediaFiles(OfflineAvailabilityActivity.this);
                }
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
