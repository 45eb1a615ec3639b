/*
 * Fills the six row views of the files list element from one pass over the inflated tree.
 * mapBindings puts each view with an id into the slot given by sViewsWithIds, and the constructor
 * casts those slots in superclass parameter order. The row has no variables or observed fields, so
 * invalidateAll, executeBindings and hasPendingBindings only set, clear and read one dirty flag.
 */
package com.garlenor.threeclicks.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenor.threeclicks.R;

public class FragmentFilesListElementBindingImpl extends FragmentFilesListElementBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 1 to 6 follow the order of the ids here, and slot 0 stays for the root.
        sViewsWithIds.put(R.id.file_type_icon, 1);
        sViewsWithIds.put(R.id.file_desc_layout, 2);
        sViewsWithIds.put(R.id.file_name_txt, 3);
        sViewsWithIds.put(R.id.file_info_txt, 4);
        sViewsWithIds.put(R.id.download_remove_file_btn, 5);
        sViewsWithIds.put(R.id.file_share_icon, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public FragmentFilesListElementBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 7 is the root plus the six ids; an id mapped to 7 or above would not fit.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentFilesListElementBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order: download_remove_file_btn in slot 5 goes
        // first, and file_type_icon in slot 1 goes last.
        super(bindingComponent, root, 0
            , (com.garlenor.threeclicks.ui.DownloadRemoveFileButton) bindings[5]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (com.garlenor.threeclicks.ui.BodyTextView) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[1]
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
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction or invalidateAll until executeBindings clears the flag.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so a field change never leads to a rebind.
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
