/*
 * Response envelope whose data field holds the version-check payload, filled by Jackson.
 */
package com.garlenor.threeclicks.jackson.response;

public class CheckVersionJsonResponse extends BaseJson {

    private CheckVersionDataJson data;

    public CheckVersionDataJson getData() {
        return data;
    }

    public void setData(CheckVersionDataJson data) {
        this.data = data;
    }
}
