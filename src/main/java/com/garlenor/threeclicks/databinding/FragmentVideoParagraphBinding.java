/*
 * Declares typed references to the header, thumbnail, play button and download/remove button of
 * the video paragraph layout, plus static factories for it. The factories either inflate
 * R.layout.fragment_video_paragraph through ViewDataBinding.inflateInternal or attach to a view
 * already inflated from it through bind. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent() to the deprecated ones that do the work. The concrete
 * class for the layout then fills the four fields through the protected constructor.
 */
package com.garlenor.threeclicks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ui.DownloadRemoveFileButton;
import com.garlenor.threeclicks.ui.HeaderTextView;

public abstract class FragmentVideoParagraphBinding extends ViewDataBinding {
  @NonNull
  public final DownloadRemoveFileButton downloadRemoveMediaFileBtn;

  @NonNull
  public final HeaderTextView paragraphHeader;

  @NonNull
  public final ImageView playVideoBtn;

  @NonNull
  public final ImageView videoThumbnail;

  /**
   * The parameters follow the alphabetical order of the field names: download/remove button,
   * header, play button, thumbnail. A subclass must keep this order, since the two ImageView
   * parameters could be swapped without any type error.
   */
  protected FragmentVideoParagraphBinding(Object _bindingComponent, View _root,
      int _localFieldCount, DownloadRemoveFileButton downloadRemoveMediaFileBtn,
      HeaderTextView paragraphHeader, ImageView playVideoBtn, ImageView videoThumbnail) {
    // _localFieldCount sizes the superclass's table of observed fields; the views are assigned
    // once after it.
    super(_bindingComponent, _root, _localFieldCount);
    this.downloadRemoveMediaFileBtn = downloadRemoveMediaFileBtn;
    this.paragraphHeader = paragraphHeader;
    this.playVideoBtn = playVideoBtn;
    this.videoThumbnail = videoThumbnail;
  }

  @NonNull
  public static FragmentVideoParagraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Under LayoutInflater's rules, with attachToRoot false the root only supplies layout params;
    // with true the inflated view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentVideoParagraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentVideoParagraphBinding>inflateInternal(inflater, R.layout.fragment_video_paragraph, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentVideoParagraphBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentVideoParagraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns the view detached, so the caller must add it
    // to a container.
    return ViewDataBinding.<FragmentVideoParagraphBinding>inflateInternal(inflater, R.layout.fragment_video_paragraph, null, false, component);
  }

  public static FragmentVideoParagraphBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentVideoParagraphBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id decides which binding class is built, so the view must come from
    // fragment_video_paragraph.
    return (FragmentVideoParagraphBinding)bind(component, view, R.layout.fragment_video_paragraph);
  }
}
