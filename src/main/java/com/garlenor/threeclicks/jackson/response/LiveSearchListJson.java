/*
 * Pairs a field description with rows of values. values is a list of rows, and each row is a list
 * of strings.
 */
package com.garlenor.threeclicks.jackson.response;

import java.util.List;

public class LiveSearchListJson extends BaseJson {
    private LiveSearchListFieldsJson fields;
    private List<List<String>> values;

    public LiveSearchListFieldsJson getFields() {
        return fields;
    }

    public void setFields(LiveSearchListFieldsJson fields) {
        this.fields = fields;
    }

    public List<List<String>> getValues() {
        return values;
    }

    public void setValues(List<List<String>> values) {
        this.values = values;
    }
}
