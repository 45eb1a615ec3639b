/*
 * Polymorphic base for calculator questions. Jackson reads the "type" property and picks one of
 * five subclasses by that name. Each subclass returns its own payload from getValue, repeats its
 * name from getType, and copies the payload onto a Question in parseQuestion.
 */
package com.garlenor.threeclicks.jackson.response;

import com.garlenor.threeclicks.daogenerator.model.Question;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = CalculatorQuestionSwitchJson.class, name = "switch"),
        @JsonSubTypes.Type(value = CalculatorQuestionInputJson.class, name = "input"),
        @JsonSubTypes.Type(value = CalculatorQuestionInterResultJson.class, name = "inter_result"),
        @JsonSubTypes.Type(value = CalculatorQuestionLabelJson.class, name = "label"),
        @JsonSubTypes.Type(value = CalculatorQuestionChoiceJson.class, name = "choice")
})
public abstract class CalculatorQuestionJson extends BaseJson {

    public abstract Object getValue();

    public abstract String getType();

    public abstract void parseQuestion(Question question, long noteId);
}
