/*
 * A survey with its question text, a type string, a summary, and a list of SurveyAnswerJson
 * answers.
 */
package com.garlenor.threeclicks.jackson.response;

import java.util.List;

public class SurveyJson extends BaseJson {
    private String question;
    /**
     * The type is a free string, and this class defines no allowed values.
     */
    private String type;
    private String summary;
    private List<SurveyAnswerJson> answers;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Returns the stored list reference, which is null until setAnswers runs.
     */
    public List<SurveyAnswerJson> getAnswers() {
        return answers;
    }

    public void setAnswers(List<SurveyAnswerJson> answers) {
        this.answers = answers;
    }
}
