/*
 * Shows a question with a numeric entry box and reports the typed number to the host activity
 * through SwitchQuestionFragment.OnQuestionCheckedChangeListener. The question id and an optional
 * min–max range come from the argument bundle, and a range of 0 to 0 means no bounds. A value is
 * reported when the Done action is pressed and again when the box loses focus, so one entry can be
 * reported twice. Each report first clamps the value to the range, rewriting the box when the
 * value was outside it, while an entry that cannot be parsed is reported as 0.
 */
package com.garlenor.threeclicks.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import java.text.DecimalFormat;

public class InputQuestionFragment extends Fragment {

    private TextView mQuestionText;
    private EditText mQuestionPointsInput;
    private SwitchQuestionFragment.OnQuestionCheckedChangeListener mListener;
    private long mQuestionId;
    /**
     * When this and mQuestionMaxValue are both 0.0, which is also the default when the arguments
     * are absent, range checking is off.
     */
    private double mQuestionMinValue;
    private double mQuestionMaxValue;

    public static InputQuestionFragment newInstance(Bundle args) {
        InputQuestionFragment fragment = new InputQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener, or attaching fails with a rethrown
            // ClassCastException.
            mListener = (SwitchQuestionFragment.OnQuestionCheckedChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnQuestionCheckedChangeListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_question,
                container, false);

        final Bundle arguments = getArguments();
        mQuestionText = (TextView) view.findViewById(R.id.question_text);
        mQuestionPointsInput = (EditText) view
                .findViewById(R.id.question_edit_txt);

        // The custom body font is applied only when the helper returns one; otherwise the layout's
        // font stays.
        Typeface bodyFont = ThreeClicksHelper.getBodyFont(getActivity());
        if (bodyFont != null) {
            mQuestionPointsInput.setTypeface(bodyFont);
        }

        mQuestionText.setText(arguments.getString("question_text"));
        mQuestionId = arguments.getLong("question_id");
        mQuestionMinValue = arguments.getDouble("question_min_value", 0.0);
        mQuestionMaxValue = arguments.getDouble("question_max_value", 0.0);
        
        // The hint is "0" when there are no bounds, or else the range with up to two decimals,
        // e.g. 1.5 and 10.0 give "1.5-10".
        if ((mQuestionMinValue == 0.0) && (mQuestionMaxValue == 0.0)) {
            mQuestionPointsInput.setHint("0");
        } else {
            mQuestionPointsInput.setHint(new DecimalFormat("#.##").format(mQuestionMinValue) + "-" + new DecimalFormat("#.##").format(mQuestionMaxValue));
        }

        mQuestionPointsInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The cursor is shown on touch and hidden again when Done is pressed.
                mQuestionPointsInput.setCursorVisible(true);
                return false;
            }
        });

        mQuestionPointsInput
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {

                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            mQuestionPointsInput.setCursorVisible(false);
                            try {
                                // The text is parsed as a double and clamped, then sent with the
                                // note id from the "note_id" argument and this question's id.
                                double questionPoints = clampToRange(Double.parseDouble(v
                                        .getText().toString()));
                                mListener.onQuestionCheckedChange(
                                        arguments.getLong("note_id"),
                                        mQuestionId, questionPoints);
                            } catch (NumberFormatException e) {
                                // Empty or non-numeric text lands here and reports 0 without going
                                // through clampToRange, so 0 is sent even when the range leaves it
                                // out.
                                mListener.onQuestionCheckedChange(
                                        arguments.getLong("note_id"),
                                        mQuestionId, 0);
                            }
                        }
                        // This is always false, so the editor still does its default Done handling
                        // after this listener.
                        return handled;
                    }

                });

        mQuestionPointsInput
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Losing focus reports the value the same way Done does, which covers
                        // leaving the box without pressing Done.
                        if (!hasFocus) {
                            try {
                                double questionPoints = clampToRange(Double.parseDouble(((EditText) v)
                                        .getText().toString()));
                                mListener.onQuestionCheckedChange(
                                        arguments.getLong("note_id"),
                                        mQuestionId, questionPoints);
                            } catch (NumberFormatException e) {
                                mListener.onQuestionCheckedChange(
                                        arguments.getLong("note_id"),
                                        mQuestionId, 0);
                            }
                        }
                    }
                });

        return view;
    }
    
    /**
     * Returns the input unchanged when both bounds are 0. Otherwise it pins the input to [min,
     * max] and writes the bound back into the box so the display matches what was reported, e.g.
     * with a range of 1–10, 15 gives 10 and the text "10", and −2 gives 1 and "1". A value equal
     * to a bound passes through unchanged.
     */
    private double clampToRange(double input) {
        double questionPoints;
        if (mQuestionMinValue != 0 || mQuestionMaxValue != 0) {
            if (input < mQuestionMinValue) {
                questionPoints = mQuestionMinValue;
                mQuestionPointsInput.setText(new DecimalFormat("#.##").format(mQuestionMinValue));
            } else if (input > mQuestionMaxValue) {
                questionPoints = mQuestionMaxValue;
                mQuestionPointsInput.setText(new DecimalFormat("#.##").format(mQuestionMaxValue));
            } else {
                questionPoints = input;
            }
        } else {
            questionPoints = input;
        }
        return questionPoints;
    }
}
