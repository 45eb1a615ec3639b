/*
 * Shows a calculator label fragment that only displays a text taken from its arguments.
 */
package com.garlenor.threeclicks.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlenor.threeclicks.R;

/**
 * A calculator label: a section heading between questions, with no value of its own.
 */
public class CalcLabelFragment extends Fragment {

    /**
     * The args bundle must carry a question_text string. It is attached as the fragment's
     * arguments, so the framework keeps it when it recreates the fragment.
     */
    public static CalcLabelFragment newInstance(Bundle args) {
        CalcLabelFragment fragment = new CalcLabelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        final View view = inflater.inflate(
                R.layout.fragment_calc_label, container, false);

        // The label reuses the question_text view id and argument key. If no such string was
        // passed, getString returns null and the view shows no text.
        TextView labelText = (TextView) view.findViewById(R.id.question_text);
        labelText.setText(getArguments().getString("question_text"));
        return view;
    }
}
