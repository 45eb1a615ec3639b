/*
 * An entry with a long id, question text and a formula string. The formula is only stored here and
 * is never evaluated.
 */
package com.garlenor.threeclicks.jackson.response;

public class InterResultJson extends BaseJson {
    private long id;
    private String question;
    private String formula;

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

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }
}
