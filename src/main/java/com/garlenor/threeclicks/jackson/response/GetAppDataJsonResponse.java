/*
 * Response envelope; Jackson places the app data payload in its data field.
 */
package com.garlenor.threeclicks.jackson.response;

public class GetAppDataJsonResponse extends BaseJson {

    private AppDataJson data;

    public AppDataJson getData() {
        return data;
    }

    public void setData(AppDataJson data) {
        this.data = data;
    }
}
