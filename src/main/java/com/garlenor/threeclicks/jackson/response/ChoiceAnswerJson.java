/*
 * One answer option: its text and the points it is worth as a double, which reads 0.0 when unset.
 */
package com.garlenor.threeclicks.jackson.response;

public class ChoiceAnswerJson extends BaseJson {
    private String answer;
    private double points;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public double getPoints() {
        return points;
    }

    public void setPoints(double points) {
        this.points = points;
    }
}
