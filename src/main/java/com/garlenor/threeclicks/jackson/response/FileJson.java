/*
 * Describes one file: a long id, a file name, a display name, a path, a hash, and a size stored as
 * a long.
 */
package com.garlenor.threeclicks.jackson.response;

public class FileJson extends BaseJson {
    private long id;
    private String file_name;
    private String display_name;
    private String path;
    /**
     * Kept as an opaque string. This class does not compute or compare it.
     */
    private String hash;
    /**
     * Stored as a long, so sizes above Integer.MAX_VALUE fit. It reads 0 when unset.
     */
    private long file_size;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }
}
