/*
 * Rebuilds a note's live-search list. Old elements are deleted, each value row becomes one element
 * named by its first cell, and the remaining cells become fields named and typed by the column at
 * the same index. Elements are inserted one by one to obtain their ids, while fields are collected
 * and written in one batch at the end.
 */
package com.garlenor.threeclicks.jackson.response;

import android.content.Context;

import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.daogenerator.model.List_element_field;
import com.garlenor.threeclicks.daogenerator.model.Live_search_list_element;
import com.garlenor.threeclicks.daogenerator.model.Live_search_list_elementDao;
import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.sync.SyncHelper;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class LiveSearchListContentJson extends ContentJson {

    private LiveSearchListJson value;

    @Override
    public LiveSearchListJson getValue() {
        return value;
    }

    public void setValue(LiveSearchListJson value) {
        this.value = value;
    }

    @Override
    public void parseNoteContent(Context context, SyncHelper syncHelper, Note note, long noteId) {
        Live_search_list_element lsle;
        //remove old content
        syncHelper.deleteLiveSearchListElements(noteId);

        LiveSearchListJson liveSearchListJson = getValue();
        List<String> fieldNames = liveSearchListJson.getFields().getName();
        List<Integer> fieldTypes = liveSearchListJson.getFields().getType();
        List<List<String>> values = liveSearchListJson.getValues();
        List<List_element_field> lefList = new ArrayList<>();

        int fieldIndex;
        List_element_field lef;
        long elementId;
        Live_search_list_elementDao live_search_list_elementDao;
        // Example: names [n, c] with types [0, 1] and the row ["A", "B"] gives element "A" with
        // one field c = "B" of type 1.
        for (List<String> listOfVals : values) {
            lsle = new Live_search_list_element();
            lsle.setName(listOfVals.get(0));//name if first in values
            lsle.setNote_id(noteId);
            live_search_list_elementDao = ThreeClicksApp.getDaoSession().getLive_search_list_elementDao();
            live_search_list_elementDao.insertOrReplaceInTx(lsle);
            // The element is inserted first so that its generated id can be read back here and
            // used to link the fields.
            elementId = lsle.getId();
            //fields
            fieldIndex = 1;
            // Index 0 is the name, so fields start at 1. No row may be longer than the names or
            // types lists, or get() goes out of range.
            while (fieldIndex < listOfVals.size()) {
                lef = new List_element_field();
                lef.setName(fieldNames.get(fieldIndex));
                lef.setValue(listOfVals.get(fieldIndex));
                lef.setType(fieldTypes.get(fieldIndex));
                lef.setList_element_id(elementId);
                lefList.add(lef);
                fieldIndex++;
            }
        }
        // Fields from all rows are written in a single transaction after every element exists.
        ThreeClicksApp.getDaoSession().getList_element_fieldDao().insertOrReplaceInTx(lefList);
    }

    @Override
    public String getType() {
        return "live_search";
    }
}
