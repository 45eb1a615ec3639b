/*
 * Shows a survey paragraph: stored answers for a note become radio buttons, and after a vote each
 * answer is shown with a percentage bar. In onCreateView the answers are loaded and per-answer
 * counts and their total are summed. If the note already holds an answer, results are drawn at
 * once without saving. A vote tap disables the button and calls updateViewWhenSurveyDone with
 * transition true. That call writes the choice and the increased count to the local database
 * through saveVote, and the click handler then queues a POST of the answer id to the server.
 */
package com.garlenor.threeclicks.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.daogenerator.model.NoteDao;
import com.garlenor.threeclicks.daogenerator.model.Survey_answer;
import com.garlenor.threeclicks.daogenerator.model.Survey_answerDao;
import com.garlenor.threeclicks.dialog.ParagraphInfoDialog;
import com.garlenor.threeclicks.jackson.request.PostSurveyAnswerJson;
import com.garlenor.threeclicks.jackson.response.PostSurveyAnswerJsonResponse;
import com.garlenor.threeclicks.network.NetworkErrorsHandler;
import com.garlenor.threeclicks.network.RequestManager;
import com.garlenor.threeclicks.request.PostSurveyAnswerRequest;
import com.garlenor.threeclicks.request.Requests;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveyParagraphFragment extends Fragment {

    public static String TAG = SurveyParagraphFragment.class.getName();

    private TextView mParagraphHeaderTextView;
    private TextView mSurveyQuestion;
    private RadioGroup mSurveyAnswersRadioGroup;
    private Button mVoteButton;
    private LinearLayout mSurveyResultsLinearLayout;
    private TextView mSurveySummary;

    private long mNoteId;
    /**
     * Answer rows for this note, in the order the database query returns them; they decide the
     * order of the radio buttons and of the result bars.
     */
    private List<Survey_answer> mSurveyAnswerList;
    /**
     * Maps each answer id to its stored vote count, as read when the view was created. saveVote
     * does not change it, so a fresh vote is added on top when percentages are worked out.
     */
    private HashMap<Integer, Integer> mSurveyResultsMap;
    /**
     * The sum of all stored counts, plus one after a vote is made in this view; every percentage
     * is divided by it.
     */
    private int mTotalSurveyVotes;
    /**
     * The answer id stored on the note, or null while this device has not voted.
     */
    private Integer mSurveyAnswer;

    public SurveyParagraphFragment() {
    }

    /**
     * Newly created SurveyParagraphFragment with arguments inserted into
     * bundle.
     */
    public static SurveyParagraphFragment newInstance(Bundle bundle) {
        SurveyParagraphFragment fragment = new SurveyParagraphFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_survey_paragraph, container, false);
        final Bundle arguments = getArguments();

        mParagraphHeaderTextView = (TextView) rootView.findViewById(R.id.paragraph_header);
        mSurveyQuestion = (TextView) rootView.findViewById(R.id.survey_question);
        mSurveyAnswersRadioGroup = (RadioGroup) rootView.findViewById(R.id.survey_answers_radio_group);
        mSurveySummary = (TextView) rootView.findViewById(R.id.survey_summary);
        mVoteButton = (Button) rootView.findViewById(R.id.vote_btn);
        mSurveyResultsLinearLayout = (LinearLayout) rootView.findViewById(R.id.survey_results_linear_layout);

        String title = arguments.getString("title");

        if (arguments.getBoolean("title_hidden")) {
            mParagraphHeaderTextView.setVisibility(View.GONE);
        } else {
            mParagraphHeaderTextView.setText(title);
        }

        mSurveyQuestion.setText(arguments.getString("survey_question"));
        mSurveySummary.setText(arguments.getString("survey_summary"));

        mNoteId = arguments.getLong("note_id");
        mSurveyAnswerList = loadAnswers(mNoteId);
        mSurveyResultsMap = new HashMap<Integer, Integer>();
        // A view made again on this instance counts the stored results afresh.
        mTotalSurveyVotes = 0;

        Typeface typeface = ThreeClicksHelper.getBodyFont(getActivity());

        for(Survey_answer surveyAnswer: mSurveyAnswerList){
            RadioButton radioBtn = new RadioButton(getActivity());
            radioBtn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // getDimension returns pixels, and the cast drops the fraction.
            int padding = (int)(getResources().getDimension(R.dimen.survey_element_padding));
            int leftPadding = (int) (getResources().getDimension(R.dimen.survey_element_left_padding));

            radioBtn.setPadding(leftPadding, padding, 0, padding);

            if (typeface != null) {
                radioBtn.setTypeface(typeface);
            }

            radioBtn.setText(surveyAnswer.getText());
            radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.paragraph_content_font_size));
            radioBtn.setButtonDrawable(R.drawable.survey_radio_btn_background);
            // The radio button id is set to the answer id, so the group's checked id is the answer
            // id itself. The results map, the vote request and saveVote all rely on that.
            int id = surveyAnswer.getAnswer_id();
            radioBtn.setId(id);
            int result = surveyAnswer.getResult();

            mSurveyResultsMap.put(id, result);
            mTotalSurveyVotes += result;

            mSurveyAnswersRadioGroup.addView(radioBtn);
        }

        // get(0) needs a note row with this id to exist; an empty result throws.
        List<Note> surveys = ThreeClicksApp.getDaoSession().getNoteDao().queryBuilder().where(NoteDao.Properties.Id.eq(mNoteId)).list();
        Integer surveyAnswer = surveys.get(0).getQuestion_answer();

        mSurveyAnswer = surveyAnswer;

        // A stored answer means the vote already counts in the stored totals, so results are drawn
        // with transition false and nothing is saved again.
        if(surveyAnswer != null) {
            updateViewWhenSurveyDone(surveyAnswer, false);
        }

        if (typeface != null) {
            mVoteButton.setTypeface(typeface);
        }

        mVoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int checkedRadioButtonId =  mSurveyAnswersRadioGroup.getCheckedRadioButtonId();
                // Without a selection there is nothing to send, so a short toast asks for a choice
                // and the view stays unchanged.
                if (checkedRadioButtonId == RadioGroup.NO_ID) {
                    Toast.makeText(getActivity(), getString(R.string.voting_error_description), Toast.LENGTH_SHORT).show();
                } else {
                    // One vote only: a second tap before the button fades out finds it disabled.
                    mVoteButton.setEnabled(false);
                    updateViewWhenSurveyDone(checkedRadioButtonId, true);

                    // The endpoint is the server base, then the API path, then the path of the
                    // survey answer request.
                    String serverUrl = getString(R.string.server) + getString(R.string.server_api) + Requests.POST_SURVEY_ANSWER.getUrl();

                    PostSurveyAnswerJson postSurveyAnswerJson = new PostSurveyAnswerJson();
                    // Only the answer id is sent; the note is not part of the body.
                    postSurveyAnswerJson.setAnswer_id(checkedRadioButtonId);

                    PostSurveyAnswerRequest postSurveyAnswerRequest = new PostSurveyAnswerRequest(
                            Requests.POST_SURVEY_ANSWER.getMethod(),
                            serverUrl,
                            new Response.Listener<PostSurveyAnswerJsonResponse>() {
                                @Override
                                public void onResponse(PostSurveyAnswerJsonResponse response) {
                                    // A successful reply is only logged; the local count and the
                                    // shown results are already updated before it arrives.
                                    Log.d(TAG, "Answer " + checkedRadioButtonId + " saved on server");
                                }
                            },
                            new NetworkErrorsHandler(getActivity()),
                            getActivity()) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> headers = super.getHeaders();
                            // The stored api token is read for each request. An empty string is
                            // sent when none is stored.
                            // The button's context stays valid after the fragment is detached.
                            SharedPreferences sharedPreferences = view.getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
                            headers.put("apitoken", sharedPreferences.getString("api_token", ""));
                            return headers;
                        }
                    };

                    postSurveyAnswerRequest.setJsonBody(postSurveyAnswerJson);
                    // The request goes into the shared queue built on the application context.
                    RequestManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(postSurveyAnswerRequest);
                }
            }
        });

        // A long press on the header opens the paragraph info dialog with this fragment's
        // arguments. Returning false leaves the event unconsumed.
        mParagraphHeaderTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new ParagraphInfoDialog(getActivity(), arguments).show();
                return false;
            }
        });

        return rootView;
    }

    /**
     * Replaces the answer choices with results. With transition true the vote is saved and counted
     * first. With false the stored counts already include this device's vote. The chosen answer is
     * drawn in the theme colour.
     */
    private void updateViewWhenSurveyDone(int checkedRadioButtonId, boolean transition) {

        int radioBtnCount = mSurveyAnswersRadioGroup.getChildCount();

        if(transition) {
            // saveVote reads the count from the map before the increment, and stores count plus
            // one for the chosen answer.
            saveVote(mNoteId, mSurveyResultsMap, checkedRadioButtonId);
            // The total grows by one here, while the map stays as it was. The chosen row therefore
            // adds its +1 below.
            mTotalSurveyVotes++;
        }

        for (int i = 0; i < radioBtnCount; i++) {
            RadioButton radioButton = (RadioButton) mSurveyAnswersRadioGroup.getChildAt(i);

            double answerPercentageResult;
            String answerText = radioButton.getText().toString();

            if (transition && radioButton.getId() == checkedRadioButtonId) {
                // Example: counts 3 and 1 with a vote for the second answer. The total becomes 5,
                // the chosen answer gets (1+1)/5*100 = 40, and the other gets 3/5*100 = 60.
                answerPercentageResult = (double) mSurveyResultsMap.get(radioButton.getId()) + 1;
                answerPercentageResult = (answerPercentageResult / mTotalSurveyVotes) * 100;
            } else {
                answerPercentageResult = mSurveyResultsMap.get(radioButton.getId());
                answerPercentageResult = (answerPercentageResult / mTotalSurveyVotes) * 100;
            }

            // The results rows are inflated from the activity's layout inflater.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // With a null parent the root element's layout attributes of that XML are not applied
            // here; the row takes the params of the results layout when added.
            View answerLayout = inflater.inflate(R.layout.survey_results_progress_bar, null);

            TextView answerTextView = (TextView) answerLayout.findViewById(R.id.survey_result_txt_view);
            answerTextView.setText(answerText);

            if(radioButton.getId() == checkedRadioButtonId){
                answerTextView.setTextColor(getResources().getColor(R.color.three_clicks_theme_color));
            } else {
                answerTextView.setTextColor(Color.BLACK);
            }

            // One decimal with HALF_UP: 2/3 of the votes gives 66.666… and shows as "66.7%", and
            // exactly 40.0 shows as "40%".
            DecimalFormat df = new DecimalFormat("#.#");
            df.setRoundingMode(RoundingMode.HALF_UP);
            final String answerPercentageResultText = df.format(answerPercentageResult) + "%";

            // The bar draws its own label. Under 30% the text sits just right of the filled part,
            // in the theme colour. From 30% up it sits inside the fill, right-aligned with a
            // margin, in white bold.
            ProgressBar progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal) {
                @Override
                protected synchronized void onDraw(Canvas canvas) {
                    super.onDraw(canvas);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(Color.WHITE);
                    paint.setTextSize(getResources().getDimension(R.dimen.paragraph_content_font_size));
                    paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    Rect textBounds = new Rect();
                    paint.getTextBounds(answerPercentageResultText, 0, answerPercentageResultText.length(), textBounds);
                    float progressPercentage = getProgress() / 100.0f;

                    float answerTextViewMargin, answerTextViewY, answerTextViewX;

                    if(progressPercentage < 0.3f) {
                        answerTextViewX = progressPercentage * this.getWidth() + getResources().getDimension(R.dimen.survey_percentage_result_margin);
                        paint.setColor(getResources().getColor(R.color.three_clicks_theme_color));
                    } else {
                        answerTextViewMargin = getResources().getDimension(R.dimen.survey_percentage_result_margin);
                        // Example: 60% on a bar 500 px wide puts the text's right edge at 300 px
                        // minus the margin.
                        answerTextViewX = progressPercentage * this.getWidth() - answerTextViewMargin - textBounds.width();
                    }

                    // Text bounds lie above the baseline, so centerY is negative. Subtracting it
                    // moves the baseline down and centres the glyphs vertically in the bar.
                    answerTextViewY = (this.getHeight() / 2) - textBounds.centerY();

                    canvas.drawText(answerPercentageResultText, answerTextViewX, answerTextViewY, paint);
                }
            };

            // The cast truncates, so a 66.7% result fills 66 of 100 while the label still shows
            // 66.7%.
            progressBar.setProgress((int) answerPercentageResult);
            // A full secondary progress paints the whole track behind the fill.
            progressBar.setSecondaryProgress(100);

            Drawable progressDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.survey_results_progress_bar);
			progressBar.setProgressDrawable(progressDrawable);

            int height = (int) getResources().getDimension(R.dimen.survey_progress_bar_height);
			progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

            ((LinearLayout) answerLayout).addView(progressBar);
            mSurveyResultsLinearLayout.addView(answerLayout);

			/* Animate removing radio group and vote button and then animate displaying results */

            int mediumAnimationTime = getResources().getInteger(android.R.integer.config_mediumAnimTime);

            // The radio group and the vote button fade out together. Only when that set ends are
            // they removed and the results and summary faded in, so the two groups are never
            // visible at once.
            List<Animator> animators = new ArrayList<Animator>();
            animators.add(ObjectAnimator.ofFloat(mSurveyAnswersRadioGroup, View.ALPHA, 1.0f, 0f));
            animators.add(ObjectAnimator.ofFloat(mVoteButton, View.ALPHA, 1.0f, 0f));

            ObjectAnimator[] objectAnimators = animators.toArray(new ObjectAnimator[animators.size()]);

            AnimatorSet fadeOutAnimatorSet = new AnimatorSet();
            fadeOutAnimatorSet.playTogether(objectAnimators);
            fadeOutAnimatorSet.setDuration(mediumAnimationTime);

            List<Animator> results = new ArrayList<Animator>();
            results.add(ObjectAnimator.ofFloat(mSurveyResultsLinearLayout, View.ALPHA, 0f, 1.0f));
            results.add(ObjectAnimator.ofFloat(mSurveySummary, View.ALPHA, 0f, 1.0f));

            ObjectAnimator[] objectResultsAnimators = results.toArray(new ObjectAnimator[results.size()]);

            final AnimatorSet fadeInAnimatorSet = new AnimatorSet();
            fadeInAnimatorSet.playTogether(objectResultsAnimators);
            fadeInAnimatorSet.setDuration(mediumAnimationTime);

            fadeOutAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mSurveyAnswersRadioGroup.setVisibility(View.GONE);
                    mVoteButton.setVisibility(View.GONE);
                    // The results and summary are set to alpha 0 before they are made visible, so
                    // they do not flash at full opacity before the fade in starts.
                    mSurveyResultsLinearLayout.setAlpha(0);
                    mSurveyResultsLinearLayout.setVisibility(View.VISIBLE);
                    mSurveySummary.setAlpha(0);
                    mSurveySummary.setVisibility(View.VISIBLE);
                    fadeInAnimatorSet.start();
                }
            });

            fadeOutAnimatorSet.start();
        }
    }

    private List<Survey_answer> loadAnswers(long note_id){
        return ThreeClicksApp.getDaoSession().getSurvey_answerDao().queryBuilder().where(Survey_answerDao.Properties.Note_id.eq(note_id)).list();
    }

    /**
     * Records the vote locally: the chosen answer id is saved on the note, so a later view shows
     * results directly. The answer row for this note and answer id gets the count from the map
     * plus one. The map passed in is not changed.
     */
    private void saveVote(long noteId, HashMap<Integer, Integer> previousVoteResultsMap, int currentAnswerId){
        NoteDao noteDao = ThreeClicksApp.getDaoSession().getNoteDao();
        Note survey = noteDao.queryBuilder().where(NoteDao.Properties.Id.eq(noteId)).list().get(0);
        survey.setQuestion_answer(currentAnswerId);
        noteDao.update(survey);
        Survey_answerDao survey_answerDao = ThreeClicksApp.getDaoSession().getSurvey_answerDao();
        int updatedResult = previousVoteResultsMap.get(currentAnswerId) + 1;
        // unique() gives the single row matching both note id and answer id.
        Survey_answer answer = survey_answerDao.queryBuilder().where(Survey_answerDao.Properties.Note_id.eq(noteId), Survey_answerDao.Properties.Answer_id.eq(currentAnswerId)).unique();
        answer.setResult(updatedResult);
        survey_answerDao.update(answer);
    }

}
