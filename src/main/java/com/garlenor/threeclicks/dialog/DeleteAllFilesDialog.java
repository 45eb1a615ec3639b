/*
 * Confirmation dialog for removing every downloaded file. On confirm it deletes the contents of
 * the app's files_list directory, resets each database row's download status and sends a local
 * broadcast so other screens refresh. Cancel only closes the dialog.
 */
package com.garlenor.threeclicks.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.daogenerator.model.Files_list_element;
import com.garlenor.threeclicks.daogenerator.model.Files_list_elementDao;
import com.garlenor.threeclicks.utils.Consts;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import java.io.File;
import java.util.List;

public class DeleteAllFilesDialog extends BaseDialog {

    public DeleteAllFilesDialog(final @NonNull Context context) {
        super(context);

        setContentView(R.layout.dialog_delete_all_files);

        Button removeBtn = (Button) findViewById(R.id.remove_btn);
        Button cancelBtn = (Button) findViewById(R.id.cancel_btn);

        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resolves to the files_list folder inside the app's private files directory,
                // where the downloaded files are kept.
                File dirWithFiles = new File(context.getFilesDir(), "files_list");
                ThreeClicksHelper.deleteFilesRecursively(dirWithFiles, false);
                // Runs after the files are deleted, so the database and the broadcast it sends
                // describe the state on disk.
                markInDBAllFilesAsNotDownloaded(context);
                cancel();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        customizeDialogWidth(context);
    }

    /**
     * Loads all rows, sets each one to NOT_DOWNLOADED and writes them back, then announces the
     * change. With an empty table nothing is written, but the broadcast is still sent.
     */
    private void markInDBAllFilesAsNotDownloaded(@NonNull Context context){
        Files_list_elementDao filesListElementDao = ThreeClicksApp.getDaoSession().getFiles_list_elementDao();
        List<Files_list_element> filesList = filesListElementDao.loadAll();

        for (Files_list_element files_list_element : filesList){
            // Every row is reset, including ones that were never downloaded.
            files_list_element.setDownloading_status(Consts.FileDownloadingStatus.NOT_DOWNLOADED);
        }

        // greenDAO writes the whole list in one transaction, so either all rows are updated or
        // none are.
        filesListElementDao.insertOrReplaceInTx(filesList);

        //send broadcast that the downloading status of the files has changed
        Intent localIntent = new Intent("com.garlenor.threeclicks.utils.BROADCAST_FILE_DOWNLOADING_STATUS_CHANGE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    }
}
