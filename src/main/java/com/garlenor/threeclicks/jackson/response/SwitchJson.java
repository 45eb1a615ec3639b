/*
 * A switch question with a long id, the question text, and its points as a double that reads 0.0
 * when unset.
 */
package com.garlenor.threeclicks.jackson.response;

public class SwitchJson extends BaseJson {
    private long id;
    private double points;
    private String question;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getPoints() {
        return points;
    }

    public void setPoints(double points) {
        this.points = points;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
