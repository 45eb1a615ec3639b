/*
 * Shows one file attached to a note as a row with an icon, a name, a "TYPE / size" line and a
 * download/remove control. onCreateView reads the file id, note id, URL, stored name and size from
 * the arguments, derives the icon and MIME type from the extension, and wires two click handlers
 * that open or share the file. They act only when the file exists at
 * filesDir/files_list/<noteId>/<fileName> and the cached status is DOWNLOADED. That cached status
 * is set only by checkDownloadingStatus, which runs on every resume and on each status-change
 * broadcast for this file id. The receiver lives from onResume to onPause.
 */
package com.garlenor.threeclicks.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.daogenerator.model.Files_list_element;
import com.garlenor.threeclicks.daogenerator.model.Files_list_elementDao;
import com.garlenor.threeclicks.databinding.FragmentFilesListElementBinding;
import com.garlenor.threeclicks.utils.Consts;
import com.garlenor.threeclicks.utils.FilesListFileHandler;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import java.io.File;
import java.text.DecimalFormat;

public class FilesListElementFragment extends Fragment {

    private static final String TAG = FilesListElementFragment.class.getName();

    FragmentFilesListElementBinding mBinding;

    private String mFileMimeType;
    private String mFileName;
    /**
     * Cached copy of the database status for this file, read by both click handlers; it only
     * changes when checkDownloadingStatus runs.
     */
    private int mDownloadingStatus;
    /**
     * Read once in onCreateView; in the downloaded state it chooses between showing the check
     * button and the delete button.
     */
    private boolean mIsAutomaticFilesDownloadingEnabled;
    /**
     * A new receiver is created on each onResume and unregistered in onPause, so at most one is
     * registered at a time.
     */
    private BroadcastReceiver mFileDownloadingStatusBroadcastReceiver;
    private long mFileId;
    private long mFileSize;
    /**
     * Boxed note id, turned into the name of the per-note folder under files_list when a file is
     * opened or shared.
     */
    private Long mNoteId;
    private String mUrl;

    public FilesListElementFragment() {
        super();
    }

    /**
     * The bundle must carry the NOTE_ID and FilesListFragment FILE_* keys that onCreateView reads;
     * FilesListFragment builds it that way for each row.
     */
    public static FilesListElementFragment newInstance(Bundle arguments) {
        FilesListElementFragment filesListElementFragment = new FilesListElementFragment();
        filesListElementFragment.setArguments(arguments);
        return filesListElementFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_files_list_element, container, false);

        Bundle arguments = getArguments();

        // The setting is taken when the view is built, so a change made while this view exists is
        // seen only after the view is rebuilt.
        mIsAutomaticFilesDownloadingEnabled = ThreeClicksHelper.isAutomaticDownloadingForFilesEnabled(getActivity());

        mNoteId = arguments.getLong(FileDownloaderFragment.NOTE_ID);
        mUrl = arguments.getString(FilesListFragment.FILE_PATH);
        mFileName = arguments.getString(FilesListFragment.FILE_NAME);
        mFileId = arguments.getLong(FilesListFragment.FILE_ID);
        mFileSize = arguments.getLong(FilesListFragment.FILE_SIZE);

        // The button gets everything it needs to start or remove the download itself, together
        // with a FilesListFileHandler.
        mBinding.downloadRemoveFileBtn.setFileDetails(mUrl, mNoteId, mFileName, mFileId, mFileSize, new FilesListFileHandler());
        mBinding.fileNameTxt.setText(arguments.getString(FilesListFragment.FILE_DISPLAY_NAME));
        // The extension is the text after the last dot, lowercased, e.g. "Report.PDF" gives "pdf"
        // and the label "PDF". With no dot, lastIndexOf gives -1, so the whole name is taken
        // ("README" gives "readme"), which matches no case below.
        String fileType = mFileName.substring(mFileName.lastIndexOf(".")+1).toLowerCase();
        String fileTypeToShow = fileType.toUpperCase();
        // Stays -1 for any extension not listed, which sends the second switch to its default
        // branch.
        int fileTypeId = -1;
        switch (fileType) {
            case "doc":
                fileTypeId = 0;
                break;
            case "docx":
                fileTypeId = 1;
                break;
            case "jpeg":
                fileTypeId = 2;
                break;
            case "jpg":
                fileTypeId = 3;
                break;
            case "pdf":
                fileTypeId = 4;
                break;
            case "png":
                fileTypeId = 5;
                break;
            case "ppt":
                fileTypeId = 6;
                break;
            case "pptx":
                fileTypeId = 7;
                break;
            case "txt":
                fileTypeId = 8;
                break;
            case "xls":
                fileTypeId = 9;
                break;
            case "xlsx":
                fileTypeId = 10;
                break;
            case "zip":
                fileTypeId = 11;
                break;
        }

        // Some types share an icon but keep their own MIME type (doc and docx, ppt and pptx, xls
        // and xlsx). jpeg and jpg share both the icon and "image/jpeg".
        switch (fileTypeId) {
            case 0:
                mBinding.fileTypeIcon.setImageResource(R.drawable.ic_file_doc);
                mFileMimeType = "application/msword";
                break;
            case 1:
                mBinding.fileTypeIcon.setImageResource(R.drawable.ic_file_doc);
                mFileMimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                break;
            case 2:
                mBinding.fileTypeIcon.setImageResource(R.drawable.ic_file_jpg);
                mFileMimeType = "image/jpeg";
                break;
            case 3:
                mBinding.fileTypeIcon.setImageResource(R.drawable.ic_file_jpg);
                mFileMimeType = "image/jpeg";
                break;
            case 4:
                mBinding.fileTypeIcon.setImageResource(R.drawable.ic_file_pdf);
                mFileMimeType = "application/pdf";
                break;
            case 5:
                mBinding.fileTypeIcon.setImageResource(R.drawable.ic_file_png);
                mFileMimeType = "image/png";
                break;
            case 6:
                mBinding.fileTypeIcon.setImageResource(R.drawable.ic_file_ppt);
                mFileMimeType = "application/vnd.ms-powerpoint";
                break;
            case 7:
                mBinding.fileTypeIcon.setImageResource(R.drawable.ic_file_ppt);
                mFileMimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                break;
            case 8:
                mBinding.fileTypeIcon.setImageResource(R.drawable.ic_file_txt);
                mFileMimeType = "text/plain";
                break;
            case 9:
                mBinding.fileTypeIcon.setImageResource(R.drawable.ic_file_xls);
                mFileMimeType = "application/vnd.ms-excel";
                break;
            case 10:
                mBinding.fileTypeIcon.setImageResource(R.drawable.ic_file_xls);
                mFileMimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                break;
            case 11:
                mBinding.fileTypeIcon.setImageResource(R.drawable.ic_file_zip);
                mFileMimeType = "application/zip";
                break;
            default:
                mBinding.fileTypeIcon.setImageResource(R.drawable.ic_file_other);
                // For an unknown type the wildcard MIME type is used and the label is replaced
                // with "OTHER".
                mFileMimeType = "*/*";
                fileTypeToShow = "OTHER";
                break;
        }

        // A pdf of 2,500,000 bytes, for example, shows "PDF / 2.4 MB".
        mBinding.fileInfoTxt.setText(fileTypeToShow + " / " + getReadableFileSize(mFileSize));

        mBinding.fileDescLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This path is built the same way in the share handler, and both handlers depend
                // on the file having been saved there.
                File internalStorageDir = new File(getActivity().getFilesDir(), "files_list");
                File internalStorageNoteIdFilesDir = new File(internalStorageDir, String.valueOf(mNoteId));
                File fileToOpen = new File(internalStorageNoteIdFilesDir, mFileName);

                // Status 1 means the file has been downloaded
                if(fileToOpen.exists() && Consts.FileDownloadingStatus.DOWNLOADED == mDownloadingStatus) {
                    // The content URI authority is the package name plus ".FileProvider", so the
                    // file is handed out as a content URI rather than a file path.
                    Uri fileToOpenUri = FileProvider.getUriForFile(getActivity(),
                            getActivity().getPackageName() + ".FileProvider", fileToOpen);
                    if (fileToOpenUri != null) {
                        Intent openIntent = new Intent();
                        // The read grant lets the receiving app read the content URI without
                        // broader storage access.
                        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        openIntent.setAction(Intent.ACTION_VIEW);
                        openIntent.setDataAndType(fileToOpenUri, mFileMimeType);

                        // If no installed app handles this MIME type, the tap does nothing and no
                        // message is shown.
                        if (openIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                            getActivity().startActivity(openIntent);
                        }
                    }
                }
                else {
                    // Shown both when the file is missing and when the status is not DOWNLOADED.
                    Toast.makeText(getActivity(), R.string.file_not_downloaded_open_toast, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mBinding.fileShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                File internalStorageDir = new File(getActivity().getFilesDir(), "files_list");
                File internalStorageNoteIdFilesDir = new File(internalStorageDir, String.valueOf(mNoteId));
                File fileToShare = new File(internalStorageNoteIdFilesDir, mFileName);
                // Status 1 means the file has been downloaded
                if(fileToShare.exists() && Consts.FileDownloadingStatus.DOWNLOADED == mDownloadingStatus) {
                    Uri fileToShareUri = FileProvider.getUriForFile(getActivity(),
                            getActivity().getPackageName() + ".FileProvider", fileToShare);

                    if (fileToShareUri != null) {
                        Log.d(TAG, "fileToShareUri: " + fileToShareUri);
                        Intent intentShareFile = new Intent();
                        intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intentShareFile.setAction(Intent.ACTION_SEND);
                        intentShareFile.putExtra(Intent.EXTRA_STREAM, fileToShareUri);
                        intentShareFile.setType(mFileMimeType);

                        // A chooser is always shown, so the user picks the target app on every
                        // share.
                        Intent chooser = Intent.createChooser(intentShareFile, getResources().getString(R.string.share_via));
                        startActivity(chooser);
                    }
                }
                else {
                    Toast.makeText(getActivity(), R.string.file_not_downloaded_share_toast, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return mBinding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the status before the receiver is registered, so the controls match the
        // database even if broadcasts were missed while paused.
        checkDownloadingStatus();

        // One filter carries two actions: frequent progress updates and status changes.
        IntentFilter intentFilter = new IntentFilter("com.garlenor.threeclicks.utils.BROADCAST_FILE_DOWNLOADING_STATUS");
        intentFilter.addAction("com.garlenor.threeclicks.utils.BROADCAST_FILE_DOWNLOADING_STATUS_CHANGE");

        mFileDownloadingStatusBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Receiver may receive broadcast on file download status changed of other fragments
                // Download status should be checked and set only for the file of this fragment
                if(FilesListElementFragment.this.mFileId == intent.getLongExtra(FilesListFragment.FILE_ID, 0)) {

                    if("com.garlenor.threeclicks.utils.BROADCAST_FILE_DOWNLOADING_STATUS".equals(action)) {
                        // A progress broadcast only moves the bar; the buttons are left alone
                        // until a status-change broadcast triggers a fresh database read.
                        float downloadingProgress = intent.getFloatExtra("downloading_progress", 0);
                        mBinding.downloadRemoveFileBtn.setDownloadingProgressBarProgress(downloadingProgress);
                    }
                    else if("com.garlenor.threeclicks.utils.BROADCAST_FILE_DOWNLOADING_STATUS_CHANGE".equals(action)) {
                        // This code executes when downloading status changes
                        FilesListElementFragment.this.checkDownloadingStatus();
                    }
                }
            }
        };

        // Registering the receiver
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFileDownloadingStatusBroadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration made in onResume, so no broadcasts reach this fragment while
        // it is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFileDownloadingStatusBroadcastReceiver);
    }

    /**
     * This method checks the status of the file downloading stored in the database and sets:
     * <ul>
     *     <li>
     *         Download button to VISIBLE and enabled, delete and check buttons to GONE, when file was not downloaded (status 0)
     *     </li>
     *     <li>
     *         Download button to disabled, when file is enqueued for downloading (status 2)
     *     </li>
     *     <li>
     *         Download button to GONE, check or delete button to VISIBLE and downloading progress to 0, when file was downloaded (status 1)
     *     </li>
     * </ul>
     */
    private void checkDownloadingStatus() {

        // Looks up the single row whose id is this file's id; unique() returns at most one record.
        Files_list_element file =  ThreeClicksApp.getDaoSession().getFiles_list_elementDao().queryBuilder()
                .where(Files_list_elementDao.Properties.Id.eq(mFileId)).unique();

        // Overwrites the cached status that the open and share handlers check.
        mDownloadingStatus = file.getDownloading_status();
        if(Consts.FileDownloadingStatus.NOT_DOWNLOADED == mDownloadingStatus){
            mBinding.downloadRemoveFileBtn.setDownloadBtnVisibility(View.VISIBLE);
            mBinding.downloadRemoveFileBtn.setDownloadBtnEnabled(true);
            mBinding.downloadRemoveFileBtn.setDeleteBtnVisibility(View.GONE);
            mBinding.downloadRemoveFileBtn.setDownloadCheckBtnVisibility(View.GONE);
        }
        else if(Consts.FileDownloadingStatus.DOWNLOADING == mDownloadingStatus) {
            // Only disables the download button; visibility of the other controls is left as it
            // was.
            mBinding.downloadRemoveFileBtn.setDownloadBtnEnabled(false);
        }
        else if(Consts.FileDownloadingStatus.DOWNLOADED == mDownloadingStatus) {
            // With automatic downloading on, a downloaded file shows the check button; otherwise
            // it shows the delete button.
            if(mIsAutomaticFilesDownloadingEnabled) {
                mBinding.downloadRemoveFileBtn.setDownloadCheckBtnVisibility(View.VISIBLE);
            }
            else {
                mBinding.downloadRemoveFileBtn.setDeleteBtnVisibility(View.VISIBLE);
            }
            mBinding.downloadRemoveFileBtn.setDownloadBtnVisibility(View.GONE);
            // Resets the bar so a finished download does not leave a full progress bar behind.
            mBinding.downloadRemoveFileBtn.setDownloadingProgressBarProgress(0);
        }
    }

    /**
     * Method that helps to show written file sizes in units of byte, kilobyte, megabyte, etc...
     *
     * @param fileSize File size in bytes
     * @return File size in bytes, kilobytes, megabytes, gigabytes or terabytes
     */
    private String getReadableFileSize(long fileSize) {
        // Divides by 1024 while the value is strictly greater than 1024, moving one unit up each
        // time. For example, 1536 gives 1.5 "KB", 2048 gives "2 KB" because "#.#" drops a trailing
        // zero, and exactly 1024 stays "1024 B".
        double result = fileSize;
        int dataUnitIndex = 0;
        String dataUnit[] = {"B", "KB", "MB", "GB", "TB"};
        while(result > 1024 && dataUnitIndex < dataUnit.length) {
            result = result / 1024;
            dataUnitIndex++;
        }
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        return decimalFormat.format(result) + " " + dataUnit[dataUnitIndex];
    }
}
