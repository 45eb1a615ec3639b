/*
 * Implements the offline availability binding for a layout that binds no variables. It maps five
 * id'd views plus the root into an array, hands the views to the base class and keeps only a dirty
 * flag. invalidateAll marks the binding dirty and asks for a rebind, and executeBindings only
 * clears the flag because there is nothing to bind.
 */
package com.garlenor.threeclicks.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenor.threeclicks.R;

/**
 * Binding for the offline availability layout with five id'd views and no variables.
 */
public class ActivityOfflineAvailabilityBindingImpl extends ActivityOfflineAvailabilityBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Each view id gets a fixed slot from 1 to 5 in the bindings array, and slot 0 holds the
        // root layout, so the array mapped below has six entries.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.automatic_media_downloading_switch, 1);
        sViewsWithIds.put(R.id.automatic_files_downloading_switch, 2);
        sViewsWithIds.put(R.id.download_using_mobile_data_switch, 3);
        sViewsWithIds.put(R.id.delete_all_files_btn, 4);
        sViewsWithIds.put(R.id.delete_media_files_btn, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public ActivityOfflineAvailabilityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityOfflineAvailabilityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the slot map above: slot 2 is the files switch and slot 1 is the media
        // switch. Changing only one side puts the wrong view in a field. Zero observable local
        // fields are tracked.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.SwitchCompat) bindings[2]
            , (androidx.appcompat.widget.SwitchCompat) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (androidx.appcompat.widget.SwitchCompat) bindings[3]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is the only flag bit. Any nonzero value makes hasPendingBindings report
                // true until executeBindings resets the flag to zero.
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
        // The layout has no variables, so every id is reported as set without the value being
        // stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
