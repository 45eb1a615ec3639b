/*
 * Declares typed, final references to the five views of the offline availability screen. A data
 * binding subclass looks these views up and passes them to the constructor. Callers then reach the
 * switches and delete actions through these fields instead of finding views by id.
 */
package com.garlenor.threeclicks.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

/**
 * Typed access to the offline availability layout: the three download switches and the two
 * delete actions.
 */
public abstract class ActivityOfflineAvailabilityBinding extends ViewDataBinding {
  @NonNull
  public final SwitchCompat automaticFilesDownloadingSwitch;

  @NonNull
  public final SwitchCompat automaticMediaDownloadingSwitch;

  @NonNull
  public final TextView deleteAllFilesBtn;

  @NonNull
  public final TextView deleteMediaFilesBtn;

  @NonNull
  public final SwitchCompat downloadUsingMobileDataSwitch;

  /**
   * Each view argument is stored as given. The subclass takes them from its mapped bindings array,
   * so the parameter order here must match the order in which it casts those entries.
   */
  protected ActivityOfflineAvailabilityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, SwitchCompat automaticFilesDownloadingSwitch,
      SwitchCompat automaticMediaDownloadingSwitch, TextView deleteAllFilesBtn,
      TextView deleteMediaFilesBtn, SwitchCompat downloadUsingMobileDataSwitch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.automaticFilesDownloadingSwitch = automaticFilesDownloadingSwitch;
    this.automaticMediaDownloadingSwitch = automaticMediaDownloadingSwitch;
    this.deleteAllFilesBtn = deleteAllFilesBtn;
    this.deleteMediaFilesBtn = deleteMediaFilesBtn;
    this.downloadUsingMobileDataSwitch = downloadUsingMobileDataSwitch;
  }
}
