/*
 * Handles page content from a sync response: Jackson fills value, and parseNoteContent replaces
 * the note's local page files. It clears the old unpacked folder through the SyncHelper and
 * records the page source URL as the note's content value. It then downloads that URL into the app
 * files directory as <noteId>.zip, unpacks it into a folder named after the note id and deletes
 * the archive. Download and unpack run in sequence on the calling thread. Their I/O errors are
 * printed and not passed back, so parseNoteContent returns normally even when the page was not
 * stored.
 */
package com.garlenor.threeclicks.jackson.response;

import android.content.Context;
import android.util.Log;

import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.sync.SyncHelper;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Page content implementation of content json
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public class PageContentJson extends ContentJson {

    private static final String TAG = PageContentJson.class.getName();

    /**
     * Page payload read from the entry's value property; it must be set before parseNoteContent,
     * which reads its source URL.
     */
    private PageJson value;

    @Override
    public String getType() {
        return "page";
    }

    @Override
    public PageJson getValue() {
        return value;
    }


    @Override
    public void parseNoteContent(Context context, SyncHelper syncHelper, Note note, long noteId) {
        // The old extraction is removed first so files left from earlier page content do not stay
        // mixed in with the new archive's files.
        syncHelper.deleteUnpackedZipContent(context, noteId);
        final String sourceUrl = this.getValue().getSource();
        note.setContent_value(sourceUrl);
        this.downloadZip(context, sourceUrl, noteId);
    }

    public void setValue(PageJson value) {
        this.value = value;
    }

    /**
     * Streams the URL body into filesDir/<noteId>.zip, writing over any earlier file of that name,
     * then hands it to unpackZip; a malformed URL or an I/O failure is printed and nothing is
     * unpacked.
     */
    private void downloadZip(final Context context, final String urlSource, final long noteId) {
        final File filesDirectory = context.getFilesDir();

        try {
            final URL url = new URL(urlSource);
            final String zipFileName = noteId + ".zip";

            final File zipContentFile = new File(filesDirectory, zipFileName);

            if (!zipContentFile.exists()) {
                zipContentFile.createNewFile();
            }

            InputStream is = null;
            OutputStream os = null;
            HttpURLConnection connection = null;
            byte[] buffer;

            try {
                connection = (HttpURLConnection) url.openConnection();
                is = connection.getInputStream();
                os = new FileOutputStream(zipContentFile);

                buffer = new byte[1024];
                int bytesRead;
                // Copies in 1024-byte chunks until read returns -1 at end of stream; writing only
                // bytesRead bytes keeps a short last chunk from adding stale buffer bytes.
                while ((bytesRead = is.read(buffer)) > 0) {
                    os.write(buffer, 0, bytesRead);
                }
            } finally {
                // Streams are closed and the connection released even when the copy throws; that
                // exception then reaches the outer catch, so unpacking is skipped.
                if (is != null) {
                    is.close();
                }
                if(os != null) {
                    os.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // Runs only after the output stream is closed, so the whole archive is on disk before
            // it is read back.
            unpackZip(context, noteId, zipContentFile.getAbsolutePath(), zipContentFile);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts every entry into filesDir/<noteId>/, keeping each entry's relative path. The
     * archive is deleted only if extraction got through without an I/O error; otherwise the zip
     * file stays behind.
     */
    private void unpackZip(final Context context, final long noteId, final String zipFilePath, final File zipFile) {
        InputStream is;
        ZipInputStream zis;
        try {
            String filename;
            is = new FileInputStream(zipFilePath);
            zis = new ZipInputStream(is);
            ZipEntry ze;
            byte[] buffer = new byte[1024];

            try {
                final File filesDirectory = context.getFilesDir();
                final File unzippedFilesDirectory = new File(filesDirectory, String.valueOf(noteId));
                // The result is not checked: when the folder already exists, mkdirs returns false
                // and extraction simply writes over files with the same names.
                unzippedFilesDirectory.mkdirs();
                // The trailing separator makes the prefix test exact: for note 12 the prefix is
                // .../files/12/, so an entry that resolves to .../files/123/x is not taken as
                // inside it.
                final String unzippedDirectoryPath = unzippedFilesDirectory.getCanonicalPath() + File.separator;

                while ((ze = zis.getNextEntry()) != null) {
                    try {
                        filename = ze.getName();
                        File unzippedFile = new File(unzippedFilesDirectory, filename);

                        // Skip entries that would end up outside the target directory
                        if (!unzippedFile.getCanonicalPath().startsWith(unzippedDirectoryPath)) {
                            continue;
                        }

                        if (ze.isDirectory()) {
                            unzippedFile.mkdirs();
                            continue;
                        }

                        // An archive need not list a file's folders before it, so they are
                        // made here. Opening the stream creates the file, so the exists check
                        // below never finds it missing.
                        unzippedFile.getParentFile().mkdirs();
                        FileOutputStream fout = new FileOutputStream(unzippedFile);

                        try {
                            if (!unzippedFile.exists()) {
                                unzippedFile.createNewFile();
                            }

                            int count;

                            // Reads only the current entry; read returns -1 at that entry's end,
                            // so this loop stops before the next getNextEntry.
                            while ((count = zis.read(buffer)) > 0) {
                                fout.write(buffer, 0, count);
                            }
                        } finally {
                            fout.close();
                        }
                    } finally {
                        // Being in finally, this also runs for the entries skipped by continue
                        // above.
                        zis.closeEntry();
                    }
                }
            } finally {
                // Closing the zip stream also closes the file stream under it, so the second close
                // has no further effect.
                zis.close();
                is.close();
            }

            // The delete result only decides whether the log line is written; a failed delete
            // leaves the archive in place.
            if (zipFile.delete()) {
                Log.d(TAG, "Zip archive " + zipFile.getAbsolutePath() + " deleted");
            }

        } catch(FileNotFoundException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }

    }
}
