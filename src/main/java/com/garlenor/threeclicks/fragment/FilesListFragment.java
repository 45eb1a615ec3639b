/*
 * Builds the list of files attached to one note. It reads the note id and header title from its
 * arguments, hides the header when "title_hidden" is set, and loads that note's Files_list_element
 * rows sorted by position. It then adds one FilesListElementFragment per row into its container.
 * The FILE_* constants are the argument keys that FilesListElementFragment reads back.
 */
package com.garlenor.threeclicks.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.daogenerator.model.Files_list_element;
import com.garlenor.threeclicks.daogenerator.model.Files_list_elementDao;
import com.garlenor.threeclicks.databinding.FragmentFilesListBinding;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilesListFragment extends Fragment {

    private FragmentFilesListBinding mBinding;

    private long mNoteId;

    /**
     * Argument keys shared with FilesListElementFragment; the values written here must match the
     * keys read in its onCreateView.
     */
    public static final String FILE_ID = "file_id";
    public static final String FILE_DISPLAY_NAME = "file_display_name";
    public static final String FILE_PATH = "file_path";
    public static final String FILE_SIZE = "file_size";
    public static final String FILE_NAME = "file_name";

    public FilesListFragment() {super();}

    public static FilesListFragment newInstance(Bundle arguments) {
        FilesListFragment filesListFragment = new FilesListFragment();
        filesListFragment.setArguments(arguments);
        return filesListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_files_list, container, false);

        Bundle arguments = getArguments();

        mNoteId = arguments.getLong(FileDownloaderFragment.NOTE_ID);
        mBinding.paragraphHeader.setText(arguments.getString("title"));
        if(arguments.getBoolean("title_hidden")) {
            mBinding.paragraphHeader.setVisibility(View.GONE);
        }

        // The container takes the note id (cast to int) as its view id, e.g. note 42 gives id 42,
        // and the child fragments below are added to that id.
        mBinding.filesContainerLayout.setId((int)mNoteId);
        loadListElements();

        return mBinding.getRoot();
    }

    private void loadListElements() {

        List<Files_list_element> listElements = ThreeClicksApp.getDaoSession().getFiles_list_elementDao().queryBuilder()
                .where(Files_list_elementDao.Properties.Note_id.eq(mNoteId)).list();

        // Sorts ascending by the stored position, so rows appear in their saved order rather than
        // the query's order.
        Collections.sort(listElements, new Comparator<Files_list_element>() {
            @Override
            public int compare(Files_list_element lhs, Files_list_element rhs) {
                return lhs.getPosition().compareTo(rhs.getPosition());
            }
        });

        FilesListElementFragment fragment;
        Bundle arguments;

        for (Files_list_element listElement : listElements) {

            // A fresh bundle per row, so no values carry over from the previous file.
            arguments = new Bundle();
            arguments.putLong(FILE_ID, listElement.getId());
            arguments.putLong(FileDownloaderFragment.NOTE_ID, mNoteId);
            arguments.putString(FILE_DISPLAY_NAME, listElement.getDisplay_name());
            arguments.putString(FILE_PATH, listElement.getPath());
            arguments.putString(FILE_NAME, listElement.getFile_name());
            arguments.putLong(FILE_SIZE, listElement.getFile_size());

            fragment = FilesListElementFragment.newInstance(arguments);
            // Each file of a note gets its own tag, "noteId_fileId", which tells the child fragments
            // apart.
            ThreeClicksHelper.removeEarlierFragment(getFragmentManager(), mNoteId + "_" + listElement.getId());
            // Each transaction is committed separately; commit() schedules it, so the children are
            // attached after this method returns.
            getFragmentManager().beginTransaction()
                    .add(mBinding.filesContainerLayout.getId(), fragment, mNoteId + "_" + listElement.getId())
                    .commit();
        }
    }
}
