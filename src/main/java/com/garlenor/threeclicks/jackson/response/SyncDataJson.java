/*
 * Sync payload holding the notes to create, update and delete, plus an optional news item, each
 * filled by Jackson from the matching property.
 */
package com.garlenor.threeclicks.jackson.response;

import java.util.List;

public class SyncDataJson extends BaseJson {
    private List<NoteJson> created;
    private List<NoteJson> updated;
    /**
     * Removed notes still arrive as full NoteJson objects, the same type as the created and
     * updated lists.
     */
    private List<NoteJson> deleted;
    private NewsJson news;

    public List<NoteJson> getCreated() {
        return created;
    }

    public void setCreated(List<NoteJson> created) {
        this.created = created;
    }

    public List<NoteJson> getUpdated() {
        return updated;
    }

    public void setUpdated(List<NoteJson> updated) {
        this.updated = updated;
    }

    public List<NoteJson> getDeleted() {
        return deleted;
    }

    public void setDeleted(List<NoteJson> deleted) {
        this.deleted = deleted;
    }

    public NewsJson getNews() {
        return news;
    }

    public void setNews(NewsJson news) {
        this.news = news;
    }
}
