/*
 * Shared base so that Jackson skips unknown properties in each subclass instead of rejecting them.
 */
package com.garlenor.threeclicks.jackson.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseJson {
}
