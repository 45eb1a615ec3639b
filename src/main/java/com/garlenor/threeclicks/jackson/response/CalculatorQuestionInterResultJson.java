/*
 * Fills an "inter_result" calculator question, which carries a formula rather than bounds or
 * points. The id, text and formula are copied onto the Question, which CalculatorContentJson then
 * stores.
 */
package com.garlenor.threeclicks.jackson.response;

import com.garlenor.threeclicks.daogenerator.model.Question;

public class CalculatorQuestionInterResultJson extends CalculatorQuestionJson {

    private InterResultJson value;

    @Override
    public InterResultJson getValue() {
        return value;
    }

    public void setValue(InterResultJson value) {
        this.value = value;
    }

    @Override
    public String getType() {
        return "inter_result";
    }

    @Override
    public void parseQuestion(Question question, long noteId) {
        InterResultJson interResultJson = getValue();
        question.setQuestion_id(interResultJson.getId());
        question.setText(interResultJson.getQuestion());
        question.setFormula(interResultJson.getFormula());
    }
}
