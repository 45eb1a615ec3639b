/*
 * Brings a note's stored file list in line with the incoming one, matching entries by file name. A
 * match reuses its row and keeps its download status unless the hash changed; in that case the
 * local file is deleted and the status reset. New names become rows marked NOT_DOWNLOADED, and
 * stored rows left unmatched lose both file and row.
 */
package com.garlenor.threeclicks.jackson.response;

import android.content.Context;

import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.daogenerator.model.Files_list_element;
import com.garlenor.threeclicks.daogenerator.model.Files_list_elementDao;
import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.sync.SyncHelper;
import com.garlenor.threeclicks.utils.Consts;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class FilesListContentJson extends ContentJson {

    private FilesListJson value;

    @Override
    public FilesListJson getValue() {
        return value;
    }

    @Override
    public void parseNoteContent(Context context, SyncHelper syncHelper, Note note, long noteId) {
        Files_list_elementDao files_list_elementDao = ThreeClicksApp.getDaoSession().getFiles_list_elementDao();

        // Working list of stored rows. Matched rows are removed from it, so whatever remains at
        // the end is no longer in the incoming list.
        List<Files_list_element> oldFilesListList = files_list_elementDao.queryBuilder()
                .where(Files_list_elementDao.Properties.Note_id.eq(noteId)).list();

        boolean oldFileListNotMatched = true;
        FilesListJson filesListJson = getValue();
        for (FileJson fileJson : filesListJson.getFiles()) {
            oldFileListNotMatched = true;
            for (Files_list_element oldFile : oldFilesListList) {
                // A row without a file name never matches, so it stays in the list and is deleted
                // at the end.
                if (oldFile.getFile_name() == null) {
                    continue;
                }
                if (oldFile.getFile_name().equals(fileJson.getFile_name())) {

                    oldFileListNotMatched = false;
                    // Three cases: an equal hash keeps the stored status, a null stored hash also
                    // keeps it, and a different hash deletes the file and resets the status to
                    // NOT_DOWNLOADED.
                    if (oldFile.getHash() == null || oldFile.getHash().equals(fileJson.getHash())) {
                        // save record with new data and old downloading status
                        insertFilesListElement(files_list_elementDao, oldFile, fileJson, noteId, oldFile.getDownloading_status());
                    } else {
                        // The hash changed: the stored file is deleted and the row is reset to
                        // NOT_DOWNLOADED so that it downloads again.
                        deleteFilesListElementFile(context, oldFile);
                        insertFilesListElement(files_list_elementDao, oldFile, fileJson, noteId, Consts.FileDownloadingStatus.NOT_DOWNLOADED);
                    }
                    // The break right after leaves the loop before the iterator advances again, so
                    // removing inside the for-each does not trigger a
                    // ConcurrentModificationException.
                    oldFilesListList.remove(oldFile);
                    // Only the first stored row with this name is reused. Any other row with the
                    // same name stays in the list and is deleted below.
                    break;
                }
            }
            if (oldFileListNotMatched) { // create new record
                insertFilesListElement(files_list_elementDao, new Files_list_element(), fileJson, noteId, Consts.FileDownloadingStatus.NOT_DOWNLOADED);
            }
        }
        // Leftover rows have their file removed from disk first, then the row itself.
        for (Files_list_element oldFile : oldFilesListList) {
            deleteFilesListElementFile(context, oldFile);
            files_list_elementDao.delete(oldFile);
        }
    }

    public void setValue(FilesListJson value) {
        this.value = value;
    }

    private void deleteFilesListElementFile(Context context, Files_list_element oldFile) {
        // A row without a file name has no file to delete; only the row goes.
        if (oldFile.getFile_name() == null) {
            return;
        }

        File filesDir = context.getFilesDir();
        File filesListDir = new File(filesDir, "files_list");
        File fileNoteDir = new File(filesListDir, String.valueOf(oldFile.getNote_id()));
        File file = new File(fileNoteDir, oldFile.getFile_name());
        try {
            // The resolved path must lie inside the note's directory. A name such as "../x" that
            // resolves elsewhere, or an IOException while resolving, means nothing is deleted.
            if (!file.getCanonicalPath().startsWith(fileNoteDir.getCanonicalPath() + File.separator)) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        ThreeClicksHelper.deleteFilesRecursively(file, false);
    }

    /**
     * Copies every incoming field onto a new or reused row and writes it with insertOrReplace. The
     * file's JSON id becomes the row's position.
     */
    private void insertFilesListElement(Files_list_elementDao files_list_elementDao, Files_list_element element, FileJson fileJson, long noteId, int downloading_status) {
        element.setDisplay_name(fileJson.getDisplay_name());
        element.setFile_name(fileJson.getFile_name());
        element.setPath(fileJson.getPath());
        element.setNote_id(noteId);
        element.setDownloading_status(downloading_status);
        element.setHash(fileJson.getHash());
        element.setFile_size(fileJson.getFile_size());
        element.setPosition(fileJson.getId());
        files_list_elementDao.insertOrReplaceInTx(element);
    }

    @Override
    public String getType() {
        return "files";
    }
}
