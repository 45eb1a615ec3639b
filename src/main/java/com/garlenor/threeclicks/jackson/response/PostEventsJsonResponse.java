/*
 * Response body for posted events, with only the base JSON fields.
 */
package com.garlenor.threeclicks.jackson.response;

public class PostEventsJsonResponse extends BaseJson {
}
