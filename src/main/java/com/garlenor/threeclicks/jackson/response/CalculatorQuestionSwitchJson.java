/*
 * Fills a "switch" calculator question. The id, text and the points it is worth are copied onto
 * the Question, which CalculatorContentJson then stores.
 */
package com.garlenor.threeclicks.jackson.response;

import com.garlenor.threeclicks.daogenerator.model.Question;

public class CalculatorQuestionSwitchJson extends CalculatorQuestionJson {

    private SwitchJson value;

    @Override
    public SwitchJson getValue() {
        return value;
    }

    public void setValue(SwitchJson value) {
        this.value = value;
    }

    @Override
    public String getType() {
        return "switch";
    }

    @Override
    public void parseQuestion(Question question, long noteId) {
        SwitchJson switchJson = getValue();
        question.setQuestion_id(switchJson.getId());
        question.setPoints(switchJson.getPoints());
        question.setText(switchJson.getQuestion());
    }
}
