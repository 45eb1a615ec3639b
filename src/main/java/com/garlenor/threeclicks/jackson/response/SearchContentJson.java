/*
 * Handles search content from a sync response. It drops the note's stored search roots, copies the
 * description, placeholder and result text onto the note, and stores one Search_root row per
 * listed root id, linked to the note id.
 */
package com.garlenor.threeclicks.jackson.response;

import android.content.Context;

import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.daogenerator.model.Search_root;
import com.garlenor.threeclicks.sync.SyncHelper;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public class SearchContentJson extends ContentJson {

    private SearchJson value;

    @Override
    public String getType() {
        return "search";
    }

    @Override
    public SearchJson getValue() {
        return value;
    }

    @Override
    public void parseNoteContent(Context context, SyncHelper syncHelper, Note note, long noteId) {
        // The old roots are cleared first so ids missing from the new list do not survive; only
        // the ids received now stay linked.
        syncHelper.deleteSearchRoots(noteId);
        final SearchJson searchJson = this.getValue();
        note.setHeader(searchJson.getDescription());
        note.setSearch_placeholder(searchJson.getPlaceholder());
        note.setSearch_result_text(searchJson.getSearch_result_text());
        // Each root is written in its own transaction; for ids 5 and 9 on note 3 this stores the
        // rows (5, 3) and (9, 3).
        for(Long rootId : searchJson.getSearch_root_ids()) {
            Search_root searchRoot = new Search_root();
            searchRoot.setSearch_root_id(rootId);
            searchRoot.setNote_id(noteId);
            ThreeClicksApp.getDaoSession().getSearch_rootDao().insertOrReplaceInTx(searchRoot);
        }
    }

    public void setValue(SearchJson value) {
        this.value = value;
    }
}
