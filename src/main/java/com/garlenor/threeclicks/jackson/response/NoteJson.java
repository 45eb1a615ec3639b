/*
 * Response data for one note. It holds identity and placement fields, display details, a nested
 * ContentJson, two timestamps, optional parent and root ids, and a list of tags. Values are only
 * stored and returned; nothing here checks them or links notes to each other.
 */
package com.garlenor.threeclicks.jackson.response;

import java.util.List;

public class NoteJson extends BaseJson {
    private long id;
    private String type;
    private String title;
    /**
     * The accessor is the get-prefixed getTitle_hidden, not an is-prefixed form.
     */
    private boolean title_hidden;
    private String author;
    /**
     * position and visibility are primitive ints, so an absent value reads as 0.
     */
    private int position;
    private String certified_by;
    private ContentJson content;
    private int visibility;
    /**
     * Both timestamps are kept as raw strings. No date parsing or time zone handling happens in
     * this class.
     */
    private String created_at;
    private String updated_at;
    /**
     * Stored as a boxed Long, so a note without a parent or root can carry null. By contrast, id
     * is a primitive long that reads 0 when unset.
     */
    private Long parent_id;
    private Long root_id;
    /**
     * The tag list is stored and returned by reference and is null until setTags runs.
     */
    private List<String> tags;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getTitle_hidden() {
        return title_hidden;
    }

    public void setTitle_hidden(boolean title_hidden) {
        this.title_hidden = title_hidden;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCertified_by() {
        return certified_by;
    }

    public void setCertified_by(String certified_by) {
        this.certified_by = certified_by;
    }

    public ContentJson getContent() {
        return content;
    }

    public void setContent(ContentJson content) {
        this.content = content;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public Long getParent_id() {
        return parent_id;
    }

    public void setParent_id(Long parent_id) {
        this.parent_id = parent_id;
    }

    public Long getRoot_id() {
        return root_id;
    }

    public void setRoot_id(Long root_id) {
        this.root_id = root_id;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
