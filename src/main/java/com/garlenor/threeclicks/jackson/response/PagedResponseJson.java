/*
 * Abstract base for responses split into pages. It adds a total page count and the current page
 * number, both ints that read 0 when unset.
 */
package com.garlenor.threeclicks.jackson.response;

public abstract class PagedResponseJson extends BaseJson {
    private int pages;
    private int current_page;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }
}
