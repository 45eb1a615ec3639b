/*
 * Search settings: description, placeholder and result texts, plus a list of search root ids.
 */
package com.garlenor.threeclicks.jackson.response;

import java.util.List;

public class SearchJson extends BaseJson {
    private String description;
    private String placeholder;
    private String search_result_text;
    /**
     * A list of boxed Long values, so an element can be null. The getter hands back the stored
     * list, which is null until set.
     */
    private List<Long> search_root_ids;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getSearch_result_text() {
        return search_result_text;
    }

    public void setSearch_result_text(String search_result_text) {
        this.search_result_text = search_result_text;
    }

    public List<Long> getSearch_root_ids() {
        return search_root_ids;
    }

    public void setSearch_root_ids(List<Long> search_root_ids) {
        this.search_root_ids = search_root_ids;
    }
}
