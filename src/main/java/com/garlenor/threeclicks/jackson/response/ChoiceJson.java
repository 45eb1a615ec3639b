/*
 * A choice question with a long id, the question text and a list of ChoiceAnswerJson options.
 */
package com.garlenor.threeclicks.jackson.response;

import java.util.List;

public class ChoiceJson extends BaseJson {
    private long id;
    private String question;
    private List<ChoiceAnswerJson> choices;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Returns the stored list itself, so any changes a caller makes show up here. The list is null
     * until setChoices runs.
     */
    public List<ChoiceAnswerJson> getChoices() {
        return choices;
    }

    public void setChoices(List<ChoiceAnswerJson> choices) {
        this.choices = choices;
    }
}
