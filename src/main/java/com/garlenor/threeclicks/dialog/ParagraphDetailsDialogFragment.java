/*
 * DialogFragment that shows a paragraph's author, certifier and creation and update times in an
 * AlertDialog with an OK button. Values come from the fragment arguments set in newInstance, and
 * an info-clicked event is logged with the note id each time the dialog is built.
 */
package com.garlenor.threeclicks.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.utils.EventLogger;

public class ParagraphDetailsDialogFragment extends DialogFragment {

    private TextView mAuthorTxtView;
    private TextView mCertifiedByTxtView;
    private TextView mCreatedAtTxtView;
    private TextView mUpdatedAtTxtView;

    /**
     * Use this factory instead of the constructor. Arguments set with setArguments are kept by the
     * framework when the fragment is re-created, and onCreateDialog reads them from there.
     */
    public static ParagraphDetailsDialogFragment newInstance(Bundle arguments) {
        ParagraphDetailsDialogFragment fragment = new ParagraphDetailsDialogFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because AlertDialog attaches the view itself through
        // setView.
        View view = inflater.inflate(R.layout.fragment_paragraph_details_dialog, null);

        mAuthorTxtView = (TextView) view.findViewById(R.id.author_txt_view);
        mAuthorTxtView.setText(arguments.getString("author"));

        mCertifiedByTxtView = (TextView) view.findViewById(R.id.certified_by_txt_view);
        mCertifiedByTxtView.setText(arguments.getString("certified_by"));

        mCreatedAtTxtView = (TextView) view.findViewById(R.id.created_at_txt_view);
        mCreatedAtTxtView.setText(arguments.getString("created_at"));

        mUpdatedAtTxtView = (TextView) view.findViewById(R.id.updated_at_txt_view);
        mUpdatedAtTxtView.setText(arguments.getString("updated_at"));

        //log info clicked event
        long noteServerId = arguments.getLong("note_id");
        EventLogger.infoClickedEvent(noteServerId);

        builder.setView(view)
                .setTitle(R.string.paragraph_info_title)
                .setPositiveButton(R.string.alert_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //dismiss dialog
                    }
                });
        return builder.create();
    }
}
