/*
 * Request body that holds only an API key, read and written through one getter and setter pair.
 */
package com.garlenor.threeclicks.jackson.request;

public class GetRegistrationTypeRequestData {
    private String apiKey;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
