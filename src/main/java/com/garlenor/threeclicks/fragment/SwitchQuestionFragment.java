/*
 * Shows one question with its point value and an on/off switch, and reports each change to the
 * hosting activity. onAttach takes the activity as the listener, and fails when it does not
 * implement the interface. onCreateView fills the texts from the arguments and sets the switch
 * handler. The handler sends the note id, the question id and either the question's points or 0.0.
 */
package com.garlenor.threeclicks.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.garlenor.threeclicks.R;

import java.text.DecimalFormat;

public class SwitchQuestionFragment extends Fragment {

    private SwitchCompat mQuestionToggleBtn;
    private TextView mQuestionPoints;
    private TextView mQuestionText;
    /**
     * The host activity, set in onAttach; the switch handler calls it, so the fragment needs to be
     * attached before the switch is toggled.
     */
    private OnQuestionCheckedChangeListener mListener;
    private long mQuestionId;

    /**
     * Newly created SwitchQuestionFragment with arguments inserted into
     * bundle.
     */
    public static SwitchQuestionFragment newInstance(Bundle arguments) {
        SwitchQuestionFragment fragment = new SwitchQuestionFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
    
    public SwitchQuestionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is the whole check. A host without the interface gets a ClassCastException
            // naming it, at attach time instead of on the first toggle.
            mListener = (OnQuestionCheckedChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnQuestionCheckedChangeListener");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_switch_question, container, false);
        final Bundle arguments = getArguments();

        mQuestionPoints = (TextView) rootView.findViewById(R.id.question_points);
        mQuestionText = (TextView) rootView.findViewById(R.id.question_text);
        mQuestionToggleBtn = (SwitchCompat) rootView.findViewById(R.id.question_toggle_btn);

        // Up to two decimals with trailing zeros dropped: 1.0 shows as "1", 2.5 as "2.5", 1.234 as
        // "1.23".
        mQuestionPoints.setText(new DecimalFormat("#.##").format(arguments.getDouble("question_points")));
        mQuestionText.setText(arguments.getString("question_text"));
        mQuestionId = arguments.getLong("question_id");

        // The listener is set after the switch has its initial state, so only later changes are
        // reported.
        mQuestionToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each call carries the full value for the question in its new state, either all
                // its points or 0.0, not the amount of change.
                if(isChecked) {
                    // Zaznaczono toggle btn dla danego pytania
                    mListener.onQuestionCheckedChange(arguments.getLong("note_id"), mQuestionId, arguments.getDouble("question_points"));
                } else {
                    // Odznaczono toggle btn dla danego pytania
                    mListener.onQuestionCheckedChange(arguments.getLong("note_id"), mQuestionId, 0.0);
                }
                
            }
        });

        return rootView;
    }

    /**
     * Implemented by the host activity. A receiver can key on note id and question id, and treat
     * points as the current score of that question.
     */
    public interface OnQuestionCheckedChangeListener {
        public void onQuestionCheckedChange(long note_id, long question_id, double points);
    }

}
