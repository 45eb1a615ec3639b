/*
 * Turns layout resource ids and root-view tags into binding objects for five layouts. Each layout
 * id is first mapped to a local number from 1 to 5 in `INTERNAL_LAYOUT_ID_LOOKUP`; that number
 * picks a case, and the root view's tag must match that layout's expected string before its
 * binding is built. `getLayoutId` does the reverse lookup, from tag to layout id, through a nested
 * table. `convertBrIdToString` resolves binding field ids through another nested table.
 * `collectDependencies` adds the base-adapters mapper to the mappers consulted.
 */
package com.garlenor.threeclicks;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garlenor.threeclicks.databinding.ActivityOfflineAvailabilityBindingImpl;
import com.garlenor.threeclicks.databinding.FragmentAudioParagraphBindingImpl;
import com.garlenor.threeclicks.databinding.FragmentFilesListBindingImpl;
import com.garlenor.threeclicks.databinding.FragmentFilesListElementBindingImpl;
import com.garlenor.threeclicks.databinding.FragmentVideoParagraphBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYOFFLINEAVAILABILITY = 1;

  private static final int LAYOUT_FRAGMENTAUDIOPARAGRAPH = 2;

  private static final int LAYOUT_FRAGMENTFILESLIST = 3;

  private static final int LAYOUT_FRAGMENTFILESLISTELEMENT = 4;

  private static final int LAYOUT_FRAGMENTVIDEOPARAGRAPH = 5;

  /**
   * Keys are `R.layout` ids and values are the local numbers 1 to 5. `SparseIntArray.get` returns
   * 0 for a missing key, so 0 means "not one of these layouts".
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_offline_availability, LAYOUT_ACTIVITYOFFLINEAVAILABILITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_audio_paragraph, LAYOUT_FRAGMENTAUDIOPARAGRAPH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_files_list, LAYOUT_FRAGMENTFILESLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_files_list_element, LAYOUT_FRAGMENTFILESLISTELEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_video_paragraph, LAYOUT_FRAGMENTVIDEOPARAGRAPH);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: `R.layout.fragment_files_list` maps to 3. If the view's tag is
    // "layout/fragment_files_list_0", a `FragmentFilesListBindingImpl` is returned.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A layout id that is not in the table skips all checks and falls through to `null`.
    if(localizedLayoutId > 0) {
      // A known layout needs a tag on its root view. A null tag throws a `RuntimeException`. A tag
      // with the wrong text throws an `IllegalArgumentException` that names the layout.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYOFFLINEAVAILABILITY: {
          if ("layout/activity_offline_availability_0".equals(tag)) {
            return new ActivityOfflineAvailabilityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_offline_availability is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAUDIOPARAGRAPH: {
          if ("layout/fragment_audio_paragraph_0".equals(tag)) {
            return new FragmentAudioParagraphBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_audio_paragraph is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFILESLIST: {
          if ("layout/fragment_files_list_0".equals(tag)) {
            return new FragmentFilesListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_files_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFILESLISTELEMENT: {
          if ("layout/fragment_files_list_element_0".equals(tag)) {
            return new FragmentFilesListElementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_files_list_element is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVIDEOPARAGRAPH: {
          if ("layout/fragment_video_paragraph_0".equals(tag)) {
            return new FragmentVideoParagraphBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_video_paragraph is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns `null` before any lookup, so `views[0]` is never read out of
    // range.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so after the tag check every path returns `null`. A known layout
      // whose first view has no tag still throws.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Returns 0 for a null tag and for any tag that is not in `InnerLayoutIdLookup`.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, as "_all"; `SparseArray.get` returns `null` for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * As a nested holder class, its table is built on first access to `sKeys`, not when the outer
   * class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Maps each root-view tag string to its `R.layout` id. It mirrors `INTERNAL_LAYOUT_ID_LOOKUP`
   * but in the tag-to-layout direction.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/activity_offline_availability_0", R.layout.activity_offline_availability);
      sKeys.put("layout/fragment_audio_paragraph_0", R.layout.fragment_audio_paragraph);
      sKeys.put("layout/fragment_files_list_0", R.layout.fragment_files_list);
      sKeys.put("layout/fragment_files_list_element_0", R.layout.fragment_files_list_element);
      sKeys.put("layout/fragment_video_paragraph_0", R.layout.fragment_video_paragraph);
    }
  }
}
