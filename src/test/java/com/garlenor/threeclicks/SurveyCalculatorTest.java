/*
 * Drives the survey and calculator paragraphs of MainActivity against the backend data. The survey
 * tests pick a radio button and tap the vote button twice, on a page and in a news dialog. They
 * then check the local Note, the stored vote count and the result bars. The calculator tests
 * change note 14's answers through question fragments tagged "14_<question id>", then check the
 * result, a formula that cannot be worked out, and sharing through PDFPreviewActivity to a send
 * intent for a non-empty PDF.
 */
package com.garlenor.threeclicks;

import static com.garlenor.threeclicks.ParagraphTest.openPage;
import static com.garlenor.threeclicks.ParagraphTest.paragraph;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.garlenor.threeclicks.activity.MainActivity;
import com.garlenor.threeclicks.activity.PDFPreviewActivity;
import com.garlenor.threeclicks.daogenerator.model.DaoSession;
import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.daogenerator.model.Question;
import com.garlenor.threeclicks.daogenerator.model.QuestionDao;
import com.garlenor.threeclicks.dialog.note.SurveyParagraphDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SurveyCalculatorTest extends BackendTestBase {

    @Test
    public void surveyVoteIsStoredPostedAndShownAsPercentages() {
        logInAndSync();
        MainActivity main = openPage(4, 1);
        // Paragraph 16 is the survey; the same id is its row in the Note table below.
        View survey = paragraph(main, 16);
        // With no answer chosen, the vote button shows the voting_error_description toast.
        survey.findViewById(R.id.vote_btn).performClick();
        assertEquals(main.getString(R.string.voting_error_description), ShadowToast.getTextOfLatestToast());

        ((RadioButton) survey.findViewById(2)).setChecked(true);
        // a quick second tap, before the button has faded out, votes no more
        tap(survey.findViewById(R.id.vote_btn));
        tap(survey.findViewById(R.id.vote_btn));
        // The radio button's view id is the answer id, so choosing button 2 stores 2 as the note's
        // question_answer.
        assertEquals(Integer.valueOf(2), ThreeClicksApp.getDaoSession().getNoteDao().load(16L).getQuestion_answer());
        pumpUntil(() -> data.surveyResult(2) == 8);
        android.view.ViewGroup bars = survey.findViewById(R.id.survey_results_linear_layout);
        assertEquals(3, bars.getChildCount());
        // each bar fills its own share: 12, 8 and 3 of 23 votes
        int[] shares = {52, 34, 13};
        for (int i = 0; i < shares.length; i++) {
            ProgressBar bar = (ProgressBar) ((android.view.ViewGroup) bars.getChildAt(i)).getChildAt(1);
            // Progress drawable levels run from 0 to 10000, so a share of p percent is level
            // p*100; shares are cut down, not rounded: 8 of 23 is 34.8 percent, checked as 3400.
            assertEquals(shares[i] * 100, ((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress).getLevel());
        }
    }

    @Test
    public void surveyInANewsDialogTakesOneVote() {
        logInAndSync();
        // Note 16 shown as news opens as a SurveyParagraphDialog, so the same vote flow runs
        // inside a dialog.
        Dialog survey = showNewsNote(16);
        assertTrue(survey instanceof SurveyParagraphDialog);
        ((RadioButton) survey.findViewById(3)).setChecked(true);
        tap(survey.findViewById(R.id.vote_btn));
        tap(survey.findViewById(R.id.vote_btn));
        // After the vote the dialog shows one result row per answer, three here.
        assertEquals(3, ((ViewGroup) survey.findViewById(R.id.survey_results_linear_layout)).getChildCount());
        pumpUntil(() -> data.surveyResult(3) == 4);
    }

    @Test
    public void calculatorShowsNoResultWhereItsFormulaFails() {
        logInAndSync();
        DaoSession db = ThreeClicksApp.getDaoSession();
        Note calculator = db.getNoteDao().load(14L);
        // {n} takes the answer of question n of note 14; the typed 2 then gives 0.0-2.0+5, a
        // result shown as Moderate risk.
        calculator.setResult_formula("{5}-{4}+5");
        db.getNoteDao().update(calculator);
        Question relatives = db.getQuestionDao().queryBuilder().where(QuestionDao.Properties.Question_id.eq(4)).unique();
        // Lowering the minimum to -5 lets -2 through as typed, where the PDF test below shows a
        // typed 9 corrected to 5.
        relatives.setMin_value(-5d);
        db.getQuestionDao().update(relatives);
        MainActivity main = openPage(3, 1);
        // Idling the main looper lets the question fragments attach before they are looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();

        EditText input = main.getFragmentManager().findFragmentByTag("14_4").getView().findViewById(R.id.question_edit_txt);
        input.setText("2");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Moderate risk", ((TextView) main.findViewById(R.id.calculator_result_text)).getText().toString());
        // 0.0--2.0+5 cannot be worked out: no result, so nothing to share
        input.setText("-2");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.GONE, main.findViewById(R.id.calculator_result_layout).getVisibility());
    }

    /** A finger's tap, which a disabled button does not take. */
    private static void tap(View button) {
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at (1,1) inside the view make a click through View's touch handling, which
        // ignores a disabled view, whereas performClick calls the listener regardless.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // The click from the UP event is posted to the main looper, so idling runs it before the
        // caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void calculatorAddsItsAnswersAndExportsThePdf() {
        logInAndSync();
        MainActivity main = openPage(3, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Patient data", ((TextView) main.getFragmentManager().findFragmentByTag("14_1").getView()
                .findViewById(R.id.question_text)).getText().toString());

        ((SwitchCompat) main.getFragmentManager().findFragmentByTag("14_2").getView().findViewById(R.id.question_toggle_btn)).setChecked(true);
        TextView result = main.findViewById(R.id.calculator_result);
        TextView resultText = main.findViewById(R.id.calculator_result_text);
        // Switching on question 2 alone is enough for a result of 2, Moderate risk.
        assertEquals("2", result.getText().toString());
        assertEquals("Moderate risk", resultText.getText().toString());

        RadioGroup choices = main.getFragmentManager().findFragmentByTag("14_3").getView().findViewById(R.id.choice_answers_radio_group);
        ((RadioButton) choices.getChildAt(2)).setChecked(true);
        // The third radio choice of question 3 shows 4 as question 5's intermediate result.
        assertEquals("4", ((TextView) main.getFragmentManager().findFragmentByTag("14_5").getView()
                .findViewById(R.id.inter_result_txt)).getText().toString());

        EditText input = main.getFragmentManager().findFragmentByTag("14_4").getView().findViewById(R.id.question_edit_txt);
        input.setText("9");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The typed 9 is corrected to 5 in the field, and the result is worked out with that
        // corrected value.
        assertEquals("5", input.getText().toString());
        assertEquals("9", result.getText().toString());
        assertEquals("High risk", resultText.getText().toString());
        assertEquals(0xFFF44336, ((ColorDrawable) main.findViewById(R.id.calculator_result_layout).getBackground()).getColor());

        // a change from a calculator that is no longer attached leaves the shared one as it is
        main.onQuestionCheckedChange(99, 1, 1);
        // Sharing starts PDFPreviewActivity; building it from that intent gives it the
        // calculator's data.
        main.findViewById(R.id.calculator_result_share).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PDFPreviewActivity.class.getName(), preview.getComponent().getClassName());
        PDFPreviewActivity pdf = Robolectric.buildActivity(PDFPreviewActivity.class, preview).setup().get();
        WebView web = pdf.findViewById(R.id.pdf_preview_web_view);
        // The HTML the preview loads into its WebView carries the result text.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("High risk"));
        pdf.findViewById(R.id.pdf_export_btn).performClick();
        pumpUntil(() -> shadowOf(pdf).peekNextStartedActivity() != null);
        // The started intent wraps the ACTION_SEND intent under EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(pdf).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri pdfUri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.garlenor.psoriasisbox.pdfFileProvider", pdfUri.getAuthority());
        // The URI's last segment names the file written under files/pdf_files, which must not be
        // empty.
        assertTrue(new java.io.File(pdf.getFilesDir(), "pdf_files/" + pdfUri.getLastPathSegment()).length() > 0);
        // the preview is drawn on the thread that owns it
        assertEquals(Looper.getMainLooper().getThread(), PdfDocumentStandIn.documentThread);
    }
}
