/*
 * Shows a survey note as a dialog. It first shows the question with one radio button per stored
 * answer. Once the note is answered, it shows a bar per answer with that answer's share of the
 * votes. The constructor reads the note's fields from the arguments bundle and builds the buttons
 * from the local answer table. It keeps each answer's count in mSurveyResultsMap and their sum in
 * mTotalSurveyVotes. When the note already holds an answer, or when Vote is tapped,
 * updateViewWhenSurveyDone draws the results; a tap also has saveVote record the vote locally and
 * posts it to the server.
 */
package com.garlenor.threeclicks.dialog.note;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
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
import com.garlenor.threeclicks.OnNoteSelectedListener;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.daogenerator.model.NoteDao;
import com.garlenor.threeclicks.daogenerator.model.Survey_answer;
import com.garlenor.threeclicks.daogenerator.model.Survey_answerDao;
import com.garlenor.threeclicks.dialog.BaseDialog;
import com.garlenor.threeclicks.jackson.request.PostSurveyAnswerJson;
import com.garlenor.threeclicks.jackson.response.PostSurveyAnswerJsonResponse;
import com.garlenor.threeclicks.network.NetworkErrorsHandler;
import com.garlenor.threeclicks.network.RequestManager;
import com.garlenor.threeclicks.request.PostSurveyAnswerRequest;
import com.garlenor.threeclicks.request.Requests;
import com.garlenor.threeclicks.utils.EventLogger;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveyParagraphDialog extends BaseDialog {

    private final static String TAG = SurveyParagraphDialog.class.getName();

    private OnNoteSelectedListener mListener;
    private Context mContext;

    private TextView mParagraphTitle;
    private TextView mSurveyQuestion;
    private RadioGroup mSurveyAnswersRadioGroup;
    private TextView mSurveySummary;
    private Button mVoteButton;
    private LinearLayout mSurveyResultsLinearLayout;
    private Button mCloseBtn;

    private long mNoteId;
    /**
     * Open time in whole seconds since the epoch, handed to the close event in onDismiss.
     */
    private long mDialogOpenTimestamp;

    /**
     * Vote count per answer id, as loaded from the database. A vote in this dialog does not change
     * it, so updateViewWhenSurveyDone adds the user's vote itself.
     */
    private HashMap<Integer, Integer> mSurveyResultsMap;
    /**
     * Sum of the loaded counts, plus one after a vote in this dialog; it is the denominator of
     * every percentage.
     */
    private int mTotalSurveyVotes;
    /**
     * Answer id stored on the note, or null while the note is unanswered.
     */
    private Integer mSurveyAnswer;
    private List<Survey_answer> mSurveyAnswerList;

    private String mBtnTxt;
    private String mBtnLink;

    public SurveyParagraphDialog(final Context context, Bundle arguments) {
        super(context);

        setContentView(R.layout.dialog_survey_paragraph);

        // The context also receives links opened from the close button. It must implement
        // OnNoteSelectedListener, or construction fails with a ClassCastException naming it.
        try {
            mListener = (OnNoteSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnNoteSelectedListener");
        }

        this.mContext = context;

        mParagraphTitle = (TextView) findViewById(R.id.paragraph_header);
        mSurveyQuestion = (TextView) findViewById(R.id.survey_question);
        mSurveyAnswersRadioGroup = (RadioGroup) findViewById(R.id.survey_answers_radio_group);
        mSurveySummary = (TextView) findViewById(R.id.survey_summary);
        mVoteButton = (Button) findViewById(R.id.vote_btn);
        mSurveyResultsLinearLayout = (LinearLayout) findViewById(R.id.survey_results_linear_layout);
        mCloseBtn = (Button) findViewById(R.id.dialog_note_close_btn);

        String title = arguments.getString("title");
        boolean isTitleHidden = arguments.getBoolean("title_hidden");
        if (isTitleHidden) {
            mParagraphTitle.setVisibility(View.GONE);
        } else {
            mParagraphTitle.setText(title);
        }

        mSurveyQuestion.setText(arguments.getString("survey_question"));
        mSurveySummary.setText(arguments.getString("survey_summary"));

        mNoteId = arguments.getLong("note_id");
        EventLogger.noteDialogOpenEvent(mNoteId);
        mDialogOpenTimestamp = System.currentTimeMillis() / 1000;

        mSurveyAnswerList = loadAnswers(mNoteId);
        mSurveyResultsMap = new HashMap<>();

        Typeface bodyTypeFace = ThreeClicksHelper.getBodyFont(context);

        // Each answer becomes a radio button whose view id is its answer id. The group's checked
        // id is therefore both the id posted to the server and the key into mSurveyResultsMap, so
        // answer ids must be unique within the note. Example: answers a and b with results 3 and 1
        // give the map {a:3, b:1} and a total of 4.
        for (Survey_answer answer : mSurveyAnswerList) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            final float verticalPadding = context.getResources().getDimension(R.dimen.survey_element_padding);
            final int horizontalPadding = (int) context.getResources().getDimension(R.dimen.survey_element_left_padding);
            radioButton.setPadding(horizontalPadding, (int) verticalPadding, 0, (int) verticalPadding);
            if (bodyTypeFace != null) {
                radioButton.setTypeface(bodyTypeFace);
            }
            radioButton.setText(answer.getText());
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.paragraph_content_font_size));
            radioButton.setButtonDrawable(R.drawable.survey_radio_btn_background);

            int answerId = answer.getAnswer_id();
            radioButton.setId(answerId);

            int result = answer.getResult();
            mSurveyResultsMap.put(answerId, result);
            mTotalSurveyVotes += result;

            mSurveyAnswersRadioGroup.addView(radioButton);
        }

        // Expects the note to be stored locally: get(0) on an empty result throws. A stored answer
        // means the user voted earlier, so the results are shown at once and no vote is counted.
        List<Note> notes = ThreeClicksApp.getDaoSession().getNoteDao().queryBuilder().where(NoteDao.Properties.Id.eq(mNoteId)).list();
        mSurveyAnswer = notes.get(0).getQuestion_answer();
        if (mSurveyAnswer != null) {
            updateViewWhenSurveyDone(mSurveyAnswer, false);
        }

        if (bodyTypeFace != null) {
            mVoteButton.setTypeface(bodyTypeFace);
        }
        mVoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int checkedRadioButtonId = mSurveyAnswersRadioGroup.getCheckedRadioButtonId();
                if (checkedRadioButtonId == RadioGroup.NO_ID) {
                    Toast.makeText(context, context.getString(R.string.voting_error_description), Toast.LENGTH_SHORT).show();
                } else {
                    // One vote only: the button fades out after this, and a second tap before
                    // that finds it disabled.
                    mVoteButton.setEnabled(false);
                    // The vote is counted locally and the results animation starts before the
                    // request is built. The local count therefore stays whatever the server
                    // replies. Failures go to NetworkErrorsHandler, and a success is only logged.
                    updateViewWhenSurveyDone(checkedRadioButtonId, true);
                    String url = context.getString(R.string.server) +
                            context.getString(R.string.server_api) + Requests.POST_SURVEY_ANSWER.getUrl();

                    PostSurveyAnswerJson surveyAnswerJson = new PostSurveyAnswerJson();
                    surveyAnswerJson.setAnswer_id(checkedRadioButtonId);

                    final PostSurveyAnswerRequest postSurveyAnswerRequest = new PostSurveyAnswerRequest(
                            Requests.POST_SURVEY_ANSWER.getMethod(),
                            url,
                            new Response.Listener<PostSurveyAnswerJsonResponse>() {
                                @Override
                                public void onResponse(PostSurveyAnswerJsonResponse response) {
                                    Log.d(TAG, "Answer " + checkedRadioButtonId + " saved on server");
                                }
                            },
                            new NetworkErrorsHandler(context), context) {

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> headers = super.getHeaders();

                            // Adds the API token kept in the "prefs" preferences to the base
                            // request's headers; an empty string is sent when none is saved.
                            final SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                            final String apiToken = preferences.getString("api_token", "");
                            headers.put("apitoken", apiToken);

                            return headers;
                        }
                    };
                    postSurveyAnswerRequest.setJsonBody(surveyAnswerJson);
                    RequestManager.getInstance(context.getApplicationContext()).addToRequestQueue(postSurveyAnswerRequest);
                }
            }
        });

        // Optional label and link for the close button. Without a label the layout's own text
        // stays; without a link the button only closes the dialog.
        mBtnTxt = arguments.getString("push_notification_btn_txt");
        mBtnLink = arguments.getString("push_notification_btn_link");

        if (mBtnTxt != null) {
            mCloseBtn.setText(mBtnTxt);
        }
        // Calls dismiss() and then passes any link from the arguments to ThreeClicksHelper with
        // this note's id and the listener.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                if(mBtnLink != null) {
                    ThreeClicksHelper.handleLink(mNoteId, mBtnLink, mListener, context);
                }
            }
        });

        customizeDialogWidth(context);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Logs the close with the note id and the open time taken in the constructor.
        super.onDismiss(dialog);

        EventLogger.noteDialogCloseEvent(mNoteId, mDialogOpenTimestamp);
    }

    private List<Survey_answer> loadAnswers(long note_id) {
        return ThreeClicksApp.getDaoSession().getSurvey_answerDao().queryBuilder().where(Survey_answerDao.Properties.Note_id.eq(note_id)).list();
    }

    /**
     * Replaces the answer list with one result row per radio button, in the group's order.
     * isVoteClicked is true only for a fresh vote. In that case saveVote records the vote and the
     * total gains one, while the chosen answer's loaded count gets its extra one below. Example:
     * counts a:3 and b:1, and the user picks b. The total becomes 5, so b shows (1+1)/5 = 40% and
     * a shows 3/5 = 60%. On a later opening the loaded counts already include that vote, so
     * nothing is added.
     */
    private void updateViewWhenSurveyDone(final int checkedRadioButtonId, boolean isVoteClicked) {
        final int childCount = mSurveyAnswersRadioGroup.getChildCount();
        if (isVoteClicked) {
            // saveVote reads the chosen count from the unchanged map, so it stores the loaded
            // count plus one.
            saveVote(mNoteId, mSurveyResultsMap, checkedRadioButtonId);
            mTotalSurveyVotes++;
        }

        for (int i = 0; i < childCount; i++) {
            final RadioButton radioButton = (RadioButton) mSurveyAnswersRadioGroup.getChildAt(i);
            final String text = radioButton.getText().toString();
            final double answerPercentageResult;
            if (isVoteClicked) {
                if (radioButton.getId() == checkedRadioButtonId) {
                    final double userVote = mSurveyResultsMap.get(radioButton.getId()) + 1;
                    answerPercentageResult = userVote / mTotalSurveyVotes * 100;
                } else {
                    answerPercentageResult = mSurveyResultsMap.get(radioButton.getId()) / (double) mTotalSurveyVotes * 100;
                }
            } else {
                answerPercentageResult = mSurveyResultsMap.get(radioButton.getId()) / (double) mTotalSurveyVotes * 100;
            }

            // The row is inflated without a parent and is attached to the results layout further
            // down.
            final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View surveyProgressViewBar = inflater.inflate(R.layout.survey_results_progress_bar, null);

            final TextView answerTextView = (TextView) surveyProgressViewBar.findViewById(R.id.survey_result_txt_view);
            answerTextView.setText(text);
            // The chosen answer's label takes the theme colour. On a reopening,
            // checkedRadioButtonId is the stored answer, so that answer is highlighted too.
            if (radioButton.getId() == checkedRadioButtonId) {
                answerTextView.setTextColor(mContext.getResources().getColor(R.color.three_clicks_theme_color));
            } else {
                answerTextView.setTextColor(Color.BLACK);
            }

            // At most one decimal, rounded half up, with no trailing zero: 66.666 gives "66.7%"
            // and 40.0 gives "40%".
            DecimalFormat df = new DecimalFormat("#.#");
            df.setRoundingMode(RoundingMode.HALF_UP);
            final String answerPercentageResultText = df.format(
                    answerPercentageResult) + "%";

            // Draws this row's formatted percentage over the bar after the normal bar drawing.
            final ProgressBar progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal) {
                @Override
                protected synchronized void onDraw(Canvas canvas) {
                    super.onDraw(canvas);

                    final Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(Color.WHITE);
                    paint.setTextSize(getResources().getDimension(R.dimen.paragraph_content_font_size));
                    paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

                    Rect rect = new Rect();
                    paint.getTextBounds(answerPercentageResultText, 0, answerPercentageResultText.length(), rect);

                    // Short bars get the text just past their end, longer ones inside their end;
                    // the text is centred vertically
                    float currentProgressPercentage = getProgress() / 100f;
                    final float x;
                    // Text bounds are measured from the baseline, so subtracting their centre from
                    // half the height centres the glyphs.
                    final float y = getHeight() / 2 - rect.centerY();
                    // Example: at progress 20 on a 1000 px bar, the text starts at 200 px plus the
                    // margin, in theme colour. At progress 60, it ends one margin before 600 px,
                    // in white over the filled part.
                    if (currentProgressPercentage < 0.3f) {
                        x = currentProgressPercentage * getWidth() +
                                getResources().getDimension(R.dimen.survey_percentage_result_margin);

                        paint.setColor(getResources().getColor(R.color.three_clicks_theme_color));
                    } else {
                        x = currentProgressPercentage * getWidth() -
                                (rect.width() + getResources().getDimension(R.dimen.survey_percentage_result_margin));
                    }
                    canvas.drawText(answerPercentageResultText, x, y, paint);
                }
            };

            // The bar takes the percentage truncated, so 66.7 fills 66 of 100 while the text keeps
            // the rounded value. Secondary progress at 100 fills the track behind it.
            progressBar.setProgress((int) answerPercentageResult);
            progressBar.setSecondaryProgress(100);
            progressBar.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.survey_results_progress_bar));
            progressBar.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) mContext.getResources().getDimension(
                            R.dimen.survey_progress_bar_height)));

            ((LinearLayout) surveyProgressViewBar).addView(progressBar);
            mSurveyResultsLinearLayout.addView(surveyProgressViewBar);

            // Both fade phases last the platform's medium animation time.
            int animTime = mContext.getResources().getInteger(android.R.integer.config_mediumAnimTime);

            List<Animator> animatorList = new ArrayList<>();
            final ObjectAnimator fadeOutSurveyAnswersRadioGroup = ObjectAnimator
                    .ofFloat(mSurveyAnswersRadioGroup, View.ALPHA, 1, 0);
            animatorList.add(fadeOutSurveyAnswersRadioGroup);

            final ObjectAnimator fadeOutVoteButton = ObjectAnimator
                    .ofFloat(mVoteButton, View.ALPHA, 1, 0);
            animatorList.add(fadeOutVoteButton);

            ObjectAnimator[] animators =
                    animatorList.toArray(new ObjectAnimator[animatorList.size()]);
            AnimatorSet animationPhase1 = new AnimatorSet();
            animationPhase1.playTogether(animators);
            animationPhase1.setDuration(animTime);

            animatorList = new ArrayList<>();
            final ObjectAnimator fadeInSurveyResultsLinearLayout = ObjectAnimator
                    .ofFloat(mSurveyResultsLinearLayout, View.ALPHA, 0, 1);
            animatorList.add(fadeInSurveyResultsLinearLayout);

            final ObjectAnimator fadeInSurveySummary = ObjectAnimator
                    .ofFloat(mSurveySummary, View.ALPHA, 0, 1);
            animatorList.add(fadeInSurveySummary);

            animators = animatorList.toArray(new ObjectAnimator[animatorList.size()]);
            final AnimatorSet animationPhase2 = new AnimatorSet();
            animationPhase2.playTogether(animators);
            animationPhase2.setDuration(animTime);

            // Phase 2 waits for phase 1. The answers and Vote button leave the layout only once
            // they have faded. The results and summary get alpha 0 before turning visible, so they
            // do not flash at full opacity before fading in.
            animationPhase1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    mSurveyAnswersRadioGroup.setVisibility(View.GONE);
                    mVoteButton.setVisibility(View.GONE);

                    mSurveyResultsLinearLayout.setAlpha(0);
                    mSurveyResultsLinearLayout.setVisibility(View.VISIBLE);

                    mSurveySummary.setAlpha(0);
                    mSurveySummary.setVisibility(View.VISIBLE);

                    animationPhase2.start();
                }
            });

            animationPhase1.start();
        }
    }

    /**
     * Persists a vote. It stores the chosen answer id on the note, which is what marks the note
     * answered on later openings. It then sets that answer's stored result to the map's count plus
     * one. Expects the note and exactly one answer row for this note and answer id to exist.
     */
    private void saveVote(long note_id, HashMap<Integer, Integer> resultsMap, int checkedRadioButtonId) {
        NoteDao noteDao = ThreeClicksApp.getDaoSession().getNoteDao();
        List<Note> notes = noteDao.queryBuilder().where(NoteDao.Properties.Id.eq(note_id)).list();
        Note note = notes.get(0);
        note.setQuestion_answer(checkedRadioButtonId);
        noteDao.update(note);
        Survey_answerDao survey_answerDao = ThreeClicksApp.getDaoSession().getSurvey_answerDao();

        Integer answerResult = resultsMap.get(checkedRadioButtonId);
        int newResult = answerResult + 1;
        Survey_answer answer = survey_answerDao.queryBuilder().where(
                Survey_answerDao.Properties.Note_id.eq(note_id),
                Survey_answerDao.Properties.Answer_id.eq(checkedRadioButtonId)).unique();
        answer.setResult(newResult);
        survey_answerDao.update(answer);
    }
}
