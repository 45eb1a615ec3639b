/*
 * Response body for an FCM token update, with only the base JSON fields.
 */
package com.garlenor.threeclicks.jackson.response;

public class PutFCMTokenJsonResponse extends BaseJson {
}
