/*
 * Fills an "input" calculator question. The id, prompt text and the allowed minimum and maximum
 * values are copied onto the Question; CalculatorContentJson then stores the row.
 */
package com.garlenor.threeclicks.jackson.response;

import com.garlenor.threeclicks.daogenerator.model.Question;

public class CalculatorQuestionInputJson extends CalculatorQuestionJson {

    private InputJson value;

    @Override
    public InputJson getValue() {
        return value;
    }

    public void setValue(InputJson value) {
        this.value = value;
    }

    @Override
    public String getType() {
        return "input";
    }

    @Override
    public void parseQuestion(Question question, long noteId) {
        InputJson inputJson = getValue();
        question.setQuestion_id(inputJson.getId());
        question.setText(inputJson.getQuestion());
        question.setMin_value(inputJson.getMin());
        question.setMax_value(inputJson.getMax());
    }
}
