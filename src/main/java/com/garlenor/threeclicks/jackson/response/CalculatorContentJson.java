/*
 * Rebuilds a calculator note from its deserialized payload. The note's old questions and answers
 * are deleted first. Header, footer and result formula are then copied onto the note. Each
 * question is built by its type-specific parseQuestion and stored, and each result range becomes
 * an Answer row tied to the note id.
 */
package com.garlenor.threeclicks.jackson.response;

import android.content.Context;
import android.util.Log;

import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.daogenerator.model.Answer;
import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.daogenerator.model.Question;
import com.garlenor.threeclicks.sync.SyncHelper;

import java.util.List;

public class CalculatorContentJson extends ContentJson {

    private final static String TAG = CalculatorContentJson.class.getName();

    private CalculatorJson value;

    @Override
    public CalculatorJson getValue() {
        return value;
    }

    public void setValue(CalculatorJson value) {
        this.value = value;
    }

    @Override
    public void parseNoteContent(Context context, SyncHelper syncHelper, Note note, long noteId) {
        //remove old content
        syncHelper.deleteCalcQuestionsAndAnswers(noteId);

        CalculatorJson calculatorJson = getValue();

        //header and footer
        note.setHeader(calculatorJson.getHeader());
        note.setFooter(calculatorJson.getFooter());
        note.setResult_formula(calculatorJson.getResult_formula());

        //questions
        List<CalculatorQuestionJson> questions = calculatorJson.getQuestions();
        Question question;
        for (CalculatorQuestionJson questionJson : questions) {
            question = new Question();
            // The type is set before parseQuestion, which fills the remaining fields and, for
            // choices, stores the choice rows itself.
            question.setType(questionJson.getType());
            questionJson.parseQuestion(question, noteId);
            question.setNote_id(noteId);
            Log.d(TAG, "New question inserted, note_id: " + question.getNote_id());
            // Each question is written in its own transaction, one per loop turn.
            ThreeClicksApp.getDaoSession().getQuestionDao().insertOrReplaceInTx(question);

        }

        //answers
        List<CalculatorResultsJson> calculatorResultsJsonList = calculatorJson.getResults();
        Answer answer;
        // Each result range, with its min, max, text and color, becomes one Answer row for this
        // note.
        for (CalculatorResultsJson calculatorResultsJson : calculatorResultsJsonList) {
            answer = new Answer();
            answer.setText(calculatorResultsJson.getAnswer());
            answer.setMin(calculatorResultsJson.getMin());
            answer.setMax(calculatorResultsJson.getMax());
            answer.setColor(calculatorResultsJson.getColor());
            answer.setNote_id(noteId);
            Log.d(TAG, "New answer inserted, note_id: " + answer.getNote_id());
            ThreeClicksApp.getDaoSession().getAnswerDao().insertOrReplaceInTx(answer);
        }
    }

    @Override
    public String getType() {
        return "calculator";
    }
}
