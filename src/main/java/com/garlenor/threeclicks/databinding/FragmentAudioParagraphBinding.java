/*
 * Declares typed, final references to the views of an audio paragraph: a header and body text, a
 * player row with play and pause images, a seek bar, progress and length texts, and a download or
 * remove button. A subclass finds these views in the inflated layout and passes them to the
 * constructor. Callers then use the fields directly.
 */
package com.garlenor.threeclicks.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.garlenor.threeclicks.ui.BodyTextView;
import com.garlenor.threeclicks.ui.DownloadRemoveFileButton;
import com.garlenor.threeclicks.ui.HeaderTextView;

/**
 * Typed access to the audio paragraph layout: header, player controls, description and a download
 * or remove button.
 */
public abstract class FragmentAudioParagraphBinding extends ViewDataBinding {
  @NonNull
  public final BodyTextView audioLengthTxt;

  @NonNull
  public final LinearLayout audioPlayerLyt;

  @NonNull
  public final BodyTextView audioProgressTxt;

  @NonNull
  public final SeekBar audioSeekBar;

  @NonNull
  public final DownloadRemoveFileButton downloadRemoveMediaFileBtn;

  @NonNull
  public final HeaderTextView paragraphHeader;

  @NonNull
  public final BodyTextView paragraphText;

  @NonNull
  public final ImageView pauseAudioBtn;

  @NonNull
  public final ImageView playAudioBtn;

  /**
   * Each argument is assigned to the field of the same name, so the subclass must pass the views
   * in exactly this parameter order. _localFieldCount tells the base class how many observable
   * fields it tracks.
   */
  protected FragmentAudioParagraphBinding(Object _bindingComponent, View _root,
      int _localFieldCount, BodyTextView audioLengthTxt, LinearLayout audioPlayerLyt,
      BodyTextView audioProgressTxt, SeekBar audioSeekBar,
      DownloadRemoveFileButton downloadRemoveMediaFileBtn, HeaderTextView paragraphHeader,
      BodyTextView paragraphText, ImageView pauseAudioBtn, ImageView playAudioBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.audioLengthTxt = audioLengthTxt;
    this.audioPlayerLyt = audioPlayerLyt;
    this.audioProgressTxt = audioProgressTxt;
    this.audioSeekBar = audioSeekBar;
    this.downloadRemoveMediaFileBtn = downloadRemoveMediaFileBtn;
    this.paragraphHeader = paragraphHeader;
    this.paragraphText = paragraphText;
    this.pauseAudioBtn = pauseAudioBtn;
    this.playAudioBtn = playAudioBtn;
  }
}
