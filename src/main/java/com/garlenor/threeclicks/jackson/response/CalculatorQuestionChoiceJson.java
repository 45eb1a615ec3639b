/*
 * Handles a "choice" calculator question. It copies the id and text onto the Question and stores
 * one Choice_question_answer row per choice, linked by question id and note id. It is the only
 * shown question type that writes to the database itself.
 */
package com.garlenor.threeclicks.jackson.response;

import android.util.Log;

import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.daogenerator.model.Choice_question_answer;
import com.garlenor.threeclicks.daogenerator.model.Question;

import java.util.List;

public class CalculatorQuestionChoiceJson extends CalculatorQuestionJson {

    private final static String TAG = CalculatorQuestionChoiceJson.class.getName();

    private ChoiceJson value;

    @Override
    public ChoiceJson getValue() {
        return value;
    }

    public void setValue(ChoiceJson value) {
        this.value = value;
    }

    @Override
    public String getType() {
        return "choice";
    }

    @Override
    public void parseQuestion(Question question, long noteId) {
        ChoiceJson choiceJson = getValue();
        // The JSON id becomes question_id on the question and on every choice row, which is how
        // the choices are tied to their question.
        long questionId = choiceJson.getId();

        question.setQuestion_id(questionId);
        question.setText(choiceJson.getQuestion());

        //choices (answers)
        List<ChoiceAnswerJson> answerJsonList = choiceJson.getChoices();
        Choice_question_answer answer;
        //iterate choices
        for (ChoiceAnswerJson answerJson : answerJsonList) {
            answer = new Choice_question_answer();

            answer.setText(answerJson.getAnswer());
            answer.setPoints(answerJson.getPoints());
            answer.setQuestion_id(questionId);
            answer.setNote_id(noteId);

            Log.d(TAG, "New choice answer inserted, question_id: " + questionId + ", noteId: " + noteId);
            ThreeClicksApp.getDaoSession().getChoice_question_answerDao().insertOrReplaceInTx(answer);
        }
    }
}
