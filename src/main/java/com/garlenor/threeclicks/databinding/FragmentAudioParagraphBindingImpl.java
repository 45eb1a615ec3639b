/*
 * Binds the audio paragraph layout to typed view references. The constructor walks the inflated
 * tree once with mapBindings, and sViewsWithIds sends each view with an id to a fixed slot of an
 * array. Those slots are then handed to the superclass constructor. The layout has no variables or
 * observed fields, so the dirty-flag cycle only records that a rebind is pending: invalidateAll
 * sets the flag and requests a rebind, executeBindings clears it, and hasPendingBindings reports
 * it in between.
 */
package com.garlenor.threeclicks.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenor.threeclicks.R;

public class FragmentAudioParagraphBindingImpl extends FragmentAudioParagraphBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot numbers start at 1 because mapBindings keeps slot 0 for the root view; for example
        // paragraph_header lands in bindings[1] and paragraph_text in bindings[9].
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.paragraph_header, 1);
        sViewsWithIds.put(R.id.audio_player_lyt, 2);
        sViewsWithIds.put(R.id.audio_seek_bar, 3);
        sViewsWithIds.put(R.id.audio_progress_txt, 4);
        sViewsWithIds.put(R.id.audio_length_txt, 5);
        sViewsWithIds.put(R.id.play_audio_btn, 6);
        sViewsWithIds.put(R.id.pause_audio_btn, 7);
        sViewsWithIds.put(R.id.download_remove_media_file_btn, 8);
        sViewsWithIds.put(R.id.paragraph_text, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public FragmentAudioParagraphBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 10 is the root plus the nine ids above, so index 9 is the highest slot
        // that fits.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentAudioParagraphBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are picked in the superclass's parameter order, not in slot order, which is why
        // slot 5 is passed first. A cast throws ClassCastException if the layout has a different
        // view type at that id.
        super(bindingComponent, root, 0
            , (com.garlenor.threeclicks.ui.BodyTextView) bindings[5]
            , (android.widget.LinearLayout) bindings[2]
            , (com.garlenor.threeclicks.ui.BodyTextView) bindings[4]
            , (android.widget.SeekBar) bindings[3]
            , (com.garlenor.threeclicks.ui.DownloadRemoveFileButton) bindings[8]
            , (com.garlenor.threeclicks.ui.HeaderTextView) bindings[1]
            , (com.garlenor.threeclicks.ui.BodyTextView) bindings[9]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[6]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clearing the root's own tag and then calling setRootTag leaves the root view pointing
        // back to this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Leaves one bind pending, so executeBindings runs at least once after construction.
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
