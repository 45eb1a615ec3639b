/*
 * Shows one calculator choice question. It loads the note's answers through the DAO session, keeps
 * those that belong to this question, and adds one radio button per answer to a collapsible group.
 * Each button's id is its position among the matching answers, and two maps keyed by that id hold
 * the answer's text and points. Picking an answer shows its text, reports its points to the host
 * activity and collapses the list. The arrow row toggles the list open and closed, and
 * getAnswerText returns the chosen text.
 */
package com.garlenor.threeclicks.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.daogenerator.model.Choice_question_answer;
import com.garlenor.threeclicks.daogenerator.model.Choice_question_answerDao;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import java.util.HashMap;
import java.util.List;

public class CalcChoiceQuestionFragment extends Fragment {
    private TextView mAnswerTxtView;
    private TextView mQuestionTxtView;
    private RadioGroup mChoiceAnswersRadioGroup;
    private LinearLayout mChoicesArrowLinearLayout;
    private ImageView mChoicesArrowImgView;
    private List<Choice_question_answer> mChoiceQuestionAnswersList;
    private long mNoteId;
    private long mQuestionId;
    /**
     * Keyed by radio button id, which is the counter i from loadAnswers. This map is filled
     * together with mChoicesTextsHashMap, so both always have the same keys.
     */
    private HashMap<Integer, Double> mChoicesPointsHashMap;
    private HashMap<Integer, String> mChoicesTextsHashMap;
    /**
     * Starts false, matching a hidden group. Both listeners keep it in step with the group's
     * visibility and the arrow icon.
     */
    private boolean mAreChoicesVisible = false;

    //Callback Interface
    private SwitchQuestionFragment.OnQuestionCheckedChangeListener mListener;

    public static CalcChoiceQuestionFragment newInstance(Bundle arguments) {
        CalcChoiceQuestionFragment f = new CalcChoiceQuestionFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (SwitchQuestionFragment.OnQuestionCheckedChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnQuestionCheckedChangeListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_calc_choice_question, container, false);

        mAnswerTxtView = (TextView) view.findViewById(R.id.choice_answer_txt_view);
        mQuestionTxtView = (TextView) view.findViewById(R.id.choice_question_txt_view);
        mChoiceAnswersRadioGroup = (RadioGroup) view.findViewById(R.id.choice_answers_radio_group);
        mChoicesArrowLinearLayout = (LinearLayout) view.findViewById(R.id.choices_arrow_layout);
        mChoicesArrowImgView = (ImageView) view.findViewById(R.id.choices_arrow_img);

        Bundle arguments = getArguments();
        mNoteId = arguments.getLong("note_id");
        mQuestionId = arguments.getLong("question_id");

        mQuestionTxtView.setText(arguments.getString("question_text"));

        // This must run after mNoteId and mQuestionId are read, because both the query and the
        // loop filter use them.
        loadAnswers();

        mChoiceAnswersRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The checked id is one that loadAnswers assigned, so it is a key in both maps.
                double answerPoints = mChoicesPointsHashMap.get(checkedId);
                String choiceText = mChoicesTextsHashMap.get(checkedId);

                mAnswerTxtView.setText(choiceText);

                // Notify the activity
                mListener.onQuestionCheckedChange(mNoteId, mQuestionId, answerPoints);
                // A selection collapses the list and resets the flag and arrow exactly as the
                // toggle's hide branch does.
                mChoiceAnswersRadioGroup.setVisibility(View.GONE);
                mAreChoicesVisible = false;
                mChoicesArrowImgView.setImageResource(R.drawable.ic_choices_show_arrow);
            }
        });

        mChoicesArrowLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAreChoicesVisible) {
                    mChoiceAnswersRadioGroup.setVisibility(View.GONE);
                    mAreChoicesVisible = false;
                    mChoicesArrowImgView.setImageResource(R.drawable.ic_choices_show_arrow);
                } else {
                    mChoiceAnswersRadioGroup.setVisibility(View.VISIBLE);
                    mAreChoicesVisible = true;
                    mChoicesArrowImgView.setImageResource(R.drawable.ic_choices_hide_arrow);
                }
            }
        });

        return view;
    }

    public String getAnswerText() {
        // Returns whatever the answer view shows. Before any choice is made, this is the view's
        // initial text from the layout.
        return mAnswerTxtView.getText().toString();
    }

    private void loadAnswers() {
        // The query narrows only by note. The question filter is applied in the loop, so answers
        // to the note's other questions are fetched but skipped.
        mChoiceQuestionAnswersList = ThreeClicksApp.getDaoSession().getChoice_question_answerDao().queryBuilder()
                .where(Choice_question_answerDao.Properties.Note_id.eq(mNoteId))
                .list();
        mChoicesPointsHashMap = new HashMap<>();
        mChoicesTextsHashMap = new HashMap<>();
        // i counts only the matching answers, so button ids run 0, 1, 2 in list order. For
        // example, with answers for questions 7, 9 and 7 and mQuestionId 7, the buttons get ids 0
        // and 1.
        int i = 0;

        Typeface bodyFont = ThreeClicksHelper.getBodyFont(getActivity());

        for (Choice_question_answer choice_question_answer : mChoiceQuestionAnswersList) {
            if (mQuestionId == choice_question_answer.getQuestion_id()) {
                RadioButton radioButton = new RadioButton(getActivity());
                // RadioGroup passes this id to onCheckedChanged, and that is how the points and
                // text maps are looked up.
                radioButton.setId(i);
                radioButton.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
                // getDimension returns pixels as a float, and the cast drops the fraction.
                int paddingTopBottom = (int) getResources().getDimension(R.dimen.calculator_choices_top_bottom_paddings);
                int paddingLeft = (int) getResources().getDimension(R.dimen.survey_element_left_padding);
                radioButton.setPadding(
                        paddingLeft,
                        paddingTopBottom,
                        0,
                        paddingTopBottom
                );

                // A null body font leaves the radio button with its default typeface.
                if (bodyFont != null)
                    radioButton.setTypeface(bodyFont);

                String choiceText = choice_question_answer.getText();
                double answerPoints = choice_question_answer.getPoints();

                mChoicesTextsHashMap.put(i, choiceText);
                mChoicesPointsHashMap.put(i, answerPoints);

                radioButton.setText(choiceText);
                // COMPLEX_UNIT_PX is used because getDimension has already converted the value to
                // pixels; a scaled unit here would scale it a second time.
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.paragraph_content_font_size));
                radioButton.setButtonDrawable(R.drawable.survey_radio_btn_background);

                mChoiceAnswersRadioGroup.addView(radioButton);
                i++;
            }
        }
    }
}
