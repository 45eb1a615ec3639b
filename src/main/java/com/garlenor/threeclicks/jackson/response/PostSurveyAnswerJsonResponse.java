/*
 * Response body for a posted survey answer, with only the base JSON fields.
 */
package com.garlenor.threeclicks.jackson.response;

public class PostSurveyAnswerJsonResponse extends BaseJson {
}
