/*
 * Holds a calculator payload: header, footer and result formula strings, plus the question list
 * and the result ranges. CalculatorContentJson reads it to rebuild a note. Jackson fills it
 * through the setters.
 */
package com.garlenor.threeclicks.jackson.response;

import java.util.List;

public class CalculatorJson extends BaseJson {

    private String header, footer, result_formula;
    /**
     * The content parser iterates both lists directly, so each must be present in the JSON, even
     * if empty, for parsing to run.
     */
    private List<CalculatorResultsJson> results;
    private List<CalculatorQuestionJson> questions;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public List<CalculatorResultsJson> getResults() {
        return results;
    }

    public void setResults(List<CalculatorResultsJson> results) {
        this.results = results;
    }

    public List<CalculatorQuestionJson> getQuestions() {
        return questions;
    }

    public void setQuestions(List<CalculatorQuestionJson> questions) {
        this.questions = questions;
    }

    public String getResult_formula() {
        return result_formula;
    }

    public void setResult_formula(String result_formula) {
        this.result_formula = result_formula;
    }
}
