/*
 * Fills a "label" calculator question, the plainest kind. Only the id and display text are copied
 * onto the Question; formula, bounds and points are not set here.
 */
package com.garlenor.threeclicks.jackson.response;

import com.garlenor.threeclicks.daogenerator.model.Question;

public class CalculatorQuestionLabelJson extends CalculatorQuestionJson {

    private LabelJson value;

    @Override
    public LabelJson getValue() {
        return value;
    }

    public void setValue(LabelJson value) {
        this.value = value;
    }

    @Override
    public String getType() {
        return "label";
    }

    @Override
    public void parseQuestion(Question question, long noteId) {
        LabelJson labelJson = getValue();
        question.setQuestion_id(labelJson.getId());
        question.setText(labelJson.getQuestion());
    }
}
