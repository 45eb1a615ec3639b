/*
 * A label entry with just a long id and question text, both plain stored values.
 */
package com.garlenor.threeclicks.jackson.response;

public class LabelJson extends BaseJson {
    private long id;
    private String question;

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
}
