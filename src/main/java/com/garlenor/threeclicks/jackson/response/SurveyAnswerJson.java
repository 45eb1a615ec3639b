/*
 * One survey answer with an int id, its text and an int result. The ints read 0 when unset.
 */
package com.garlenor.threeclicks.jackson.response;

public class SurveyAnswerJson extends BaseJson {
    private int id;
    private String text;
    private int result;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
