/*
 * Declares typed references to the six views of one files list row, plus static factories that
 * inflate R.layout.fragment_files_list_element or attach to a view already inflated from it. Each
 * overload without a component passes DataBindingUtil.getDefaultComponent() to its deprecated
 * twin. That twin calls ViewDataBinding.inflateInternal or bind with the layout id, and the
 * concrete class for the layout then supplies the views through the protected constructor.
 * Inflating one instance per row gives each row its own set of fields.
 */
package com.garlenor.threeclicks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ui.BodyTextView;
import com.garlenor.threeclicks.ui.DownloadRemoveFileButton;

public abstract class FragmentFilesListElementBinding extends ViewDataBinding {
  @NonNull
  public final DownloadRemoveFileButton downloadRemoveFileBtn;

  @NonNull
  public final LinearLayout fileDescLayout;

  @NonNull
  public final TextView fileInfoTxt;

  @NonNull
  public final BodyTextView fileNameTxt;

  @NonNull
  public final ImageView fileShareIcon;

  @NonNull
  public final ImageView fileTypeIcon;

  /**
   * The parameters follow the alphabetical order of the field names rather than layout order, so a
   * subclass must pass the button first and the type icon last.
   */
  protected FragmentFilesListElementBinding(Object _bindingComponent, View _root,
      int _localFieldCount, DownloadRemoveFileButton downloadRemoveFileBtn,
      LinearLayout fileDescLayout, TextView fileInfoTxt, BodyTextView fileNameTxt,
      ImageView fileShareIcon, ImageView fileTypeIcon) {
    // _localFieldCount sizes the superclass's table of observed fields; each view field is
    // assigned once here.
    super(_bindingComponent, _root, _localFieldCount);
    this.downloadRemoveFileBtn = downloadRemoveFileBtn;
    this.fileDescLayout = fileDescLayout;
    this.fileInfoTxt = fileInfoTxt;
    this.fileNameTxt = fileNameTxt;
    this.fileShareIcon = fileShareIcon;
    this.fileTypeIcon = fileTypeIcon;
  }

  @NonNull
  public static FragmentFilesListElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Under LayoutInflater's rules, a non-null root with attachToRoot false gives the row layout
    // params from root without adding it to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFilesListElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentFilesListElementBinding>inflateInternal(inflater, R.layout.fragment_files_list_element, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentFilesListElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFilesListElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns the row detached, so the caller adds it to a
    // container.
    return ViewDataBinding.<FragmentFilesListElementBinding>inflateInternal(inflater, R.layout.fragment_files_list_element, null, false, component);
  }

  public static FragmentFilesListElementBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentFilesListElementBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells bind which binding class to build, so the view must come from
    // fragment_files_list_element.
    return (FragmentFilesListElementBinding)bind(component, view, R.layout.fragment_files_list_element);
  }
}
