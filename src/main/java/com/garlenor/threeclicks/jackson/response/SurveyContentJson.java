/*
 * Handles survey content from a sync response. It deletes the note's stored answer options and
 * copies the question, question type and summary onto the note. It carries over the answer the
 * user already chose from the stored note. It then inserts one Survey_answer row per option in the
 * payload.
 */
package com.garlenor.threeclicks.jackson.response;

import android.content.Context;
import android.util.Log;

import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.daogenerator.model.Survey_answer;
import com.garlenor.threeclicks.sync.SyncHelper;

public class SurveyContentJson extends ContentJson {

    private static final String TAG = SurveyContentJson.class.getName();

    private SurveyJson value;

    @Override
    public String getType() {
        return "survey";
    }

    @Override
    public SurveyJson getValue() {
        return value;
    }

    @Override
    public void parseNoteContent(Context context, SyncHelper syncHelper, Note note, long noteId) {
        syncHelper.deleteSurveyAnswers(noteId);
        final SurveyJson surveyJson = this.getValue();
        note.setQuestion(surveyJson.getQuestion());
        note.setQuestion_type(surveyJson.getType());
        note.setQuestion_summary(surveyJson.getSummary());
        // The user's own choice exists only locally, so it is read from the stored note before the
        // incoming note replaces it; a note new on this device has no stored row, and its answer
        // stays unset.
        final Note localNote = ThreeClicksApp.getDaoSession().getNoteDao().load(noteId);
        if(localNote != null) {
            note.setQuestion_answer(localNote.getQuestion_answer());
        }
        // Options are rebuilt from the payload after the delete above, so result counts from the
        // server replace the local ones; each row goes in its own transaction.
        for(SurveyAnswerJson surveyAnswerJson : surveyJson.getAnswers()) {
            Survey_answer survey_answer = new Survey_answer();
            survey_answer.setAnswer_id(surveyAnswerJson.getId());
            survey_answer.setText(surveyAnswerJson.getText());
            survey_answer.setResult(surveyAnswerJson.getResult());
            survey_answer.setNote_id(noteId);
            Log.d(TAG, "New survey answer inserted");
            ThreeClicksApp.getDaoSession().getSurvey_answerDao().insertOrReplaceInTx(survey_answer);
        }
    }

    public void setValue(SurveyJson value) {
        this.value = value;
    }
}
