/*
 * Declares typed references to the header and container of the files list layout, plus static
 * factories that either inflate R.layout.fragment_files_list or attach to a view already inflated
 * from it. The overloads without a component fill in DataBindingUtil.getDefaultComponent() and
 * delegate to the deprecated ones. Those call ViewDataBinding.inflateInternal or bind, and the
 * concrete class built for the layout fills the fields through the protected constructor.
 */
package com.garlenor.threeclicks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ui.HeaderTextView;

public abstract class FragmentFilesListBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout filesContainerLayout;

  @NonNull
  public final HeaderTextView paragraphHeader;

  /**
   * The parameters follow the alphabetical order of the field names, so a subclass must pass the
   * container before the header whatever their order in the layout.
   */
  protected FragmentFilesListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout filesContainerLayout, HeaderTextView paragraphHeader) {
    // _localFieldCount sizes the superclass's table of observed fields; the views below are set
    // once and never reassigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.filesContainerLayout = filesContainerLayout;
    this.paragraphHeader = paragraphHeader;
  }

  @NonNull
  public static FragmentFilesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFilesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentFilesListBinding>inflateInternal(inflater, R.layout.fragment_files_list, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentFilesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFilesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns the root detached, so the caller must add it
    // to a container itself.
    return ViewDataBinding.<FragmentFilesListBinding>inflateInternal(inflater, R.layout.fragment_files_list, null, false, component);
  }

  public static FragmentFilesListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentFilesListBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from fragment_files_list, since the layout id decides which binding class
    // is built for it.
    return (FragmentFilesListBinding)bind(component, view, R.layout.fragment_files_list);
  }
}
