/*
 * Wraps a list of FileJson entries. The getter returns the list reference as stored, which is null
 * until it is set.
 */
package com.garlenor.threeclicks.jackson.response;

import java.util.List;

public class FilesListJson extends BaseJson {
    private List<FileJson> files;

    public List<FileJson> getFiles() {
        return files;
    }

    public void setFiles(List<FileJson> files) {
        this.files = files;
    }
}
