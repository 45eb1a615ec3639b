/*
 * Response data for one calculator result: an answer text, min and max bounds as doubles, and a
 * color string.
 */
package com.garlenor.threeclicks.jackson.response;

public class CalculatorResultsJson extends BaseJson {
    private String answer;
    /**
     * These are primitive doubles, so an absent bound reads as 0.0 rather than null, unlike the
     * nullable bounds in InputJson.
     */
    private double min;
    private double max;
    private String color;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
