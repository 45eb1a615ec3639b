/*
 * Response envelope extending PagedResponseJson whose data field holds the list of notes in this
 * response.
 */
package com.garlenor.threeclicks.jackson.response;

import java.util.List;

public class GetNotebookContentJsonResponse extends PagedResponseJson {

    private List<NoteJson> data;

    public List<NoteJson> getData() {
        return data;
    }

    public void setData(List<NoteJson> data) {
        this.data = data;
    }
}
