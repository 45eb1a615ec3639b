/*
 * Connects the video paragraph layout to its four typed views through a single walk of the
 * inflated tree. mapBindings places each view with an id into the slot given by sViewsWithIds, and
 * the constructor passes those slots to the superclass in its parameter order. The layout has no
 * variables or observed fields, so binding only sets and clears a dirty flag that
 * hasPendingBindings reports.
 */
package com.garlenor.threeclicks.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenor.threeclicks.R;

public class FragmentVideoParagraphBindingImpl extends FragmentVideoParagraphBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 0 is kept for the root, so the ids take slots 1 to 4; for example video_thumbnail
        // is slot 2.
        sViewsWithIds.put(R.id.paragraph_header, 1);
        sViewsWithIds.put(R.id.video_thumbnail, 2);
        sViewsWithIds.put(R.id.play_video_btn, 3);
        sViewsWithIds.put(R.id.download_remove_media_file_btn, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public FragmentVideoParagraphBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 5 is the root plus four ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentVideoParagraphBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Because the order is by superclass parameters, slot 4 comes first and the two ImageView
        // slots arrive as 3 then 2; swapping them would still compile but mix up the play button
        // and the thumbnail.
        super(bindingComponent, root, 0
            , (com.garlenor.threeclicks.ui.DownloadRemoveFileButton) bindings[4]
            , (com.garlenor.threeclicks.ui.HeaderTextView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // The root tag lets the root view lead back to this binding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used, because the layout has no variables that would need more
                // bits.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // The layout has no variables, so every id is accepted and the value is dropped
            // without requesting a rebind.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole bind, and hasPendingBindings returns false until the
            // next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
