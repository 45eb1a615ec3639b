/*
 * Response envelope extending PagedResponseJson whose data field holds the list of notepads in
 * this response.
 */
package com.garlenor.threeclicks.jackson.response;

import java.util.List;

public class GetUserNotepadsJsonResponse extends PagedResponseJson {

    private List<NotepadJson> data;

    public List<NotepadJson> getData() {
        return data;
    }

    public void setData(List<NotepadJson> data) {
        this.data = data;
    }
}
