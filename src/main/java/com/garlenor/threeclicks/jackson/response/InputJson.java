/*
 * An input question with a long id, the question text, and optional min and max bounds.
 */
package com.garlenor.threeclicks.jackson.response;

public class InputJson extends BaseJson {
    private long id;
    private String question;
    /**
     * Stored as a boxed Double so that a missing bound stays null. Unboxing getMin() into a double
     * without a null check throws an exception.
     */
    private Double min;
    private Double max;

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

    public Double getMin() {
        return min;
    }

    public void setMin(Double min) {
        this.min = min;
    }

    public Double getMax() {
        return max;
    }

    public void setMax(Double max) {
        this.max = max;
    }
}
