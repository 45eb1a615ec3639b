/*
 * Response that carries an api token plus the user's first and last names. All three are strings
 * that stay null until set.
 */
package com.garlenor.threeclicks.jackson.response;

public class GetUserTokenJsonResponse extends BaseJson {
    /**
     * Spelled in lowercase as apitoken, unlike the camelCase apiKey in the request classes, and
     * the accessor names follow that spelling.
     */
    private String apitoken;
    private String first_name;
    private String last_name;

    public String getApitoken() {
        return apitoken;
    }

    public void setApitoken(String apitoken) {
        this.apitoken = apitoken;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }
}
