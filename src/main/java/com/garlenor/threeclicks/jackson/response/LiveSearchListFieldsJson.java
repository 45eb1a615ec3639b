/*
 * Describes fields with a list of name strings and a separate list of integer types. Both lists
 * are returned as stored and are null until set.
 */
package com.garlenor.threeclicks.jackson.response;

import java.util.List;

public class LiveSearchListFieldsJson extends BaseJson {
    private List<String> name;
    private List<Integer> type;

    public List<String> getName() {
        return name;
    }

    public void setName(List<String> name) {
        this.name = name;
    }

    public List<Integer> getType() {
        return type;
    }

    public void setType(List<Integer> type) {
        this.type = type;
    }
}
