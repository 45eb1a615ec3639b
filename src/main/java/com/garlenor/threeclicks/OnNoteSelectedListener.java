/*
 * Callback receiving a chosen note's id and its parent's id.
 */
package com.garlenor.threeclicks;

public interface OnNoteSelectedListener {
    String TAG = OnNoteSelectedListener.class.getName();
    void onNoteSelected(long noteId, long parentId);
}
