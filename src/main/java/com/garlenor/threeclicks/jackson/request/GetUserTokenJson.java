/*
 * Request body with nine string fields: email, pwz, birth date, city id, device id, API key,
 * language, device name and device model. Each field has a plain getter and setter, and each stays
 * null until it is set.
 */
package com.garlenor.threeclicks.jackson.request;

public class GetUserTokenJson {
    private String email;
    private String pwz;
    /**
     * A text value. This class neither checks nor applies any date format.
     */
    private String birthDate;
    /**
     * Stored as a string, like every field here, so the id keeps exactly the form the caller sets,
     * with no numeric conversion.
     */
    private String cityId;
    private String deviceId;
    private String apiKey;
    private String lang;
    private String deviceName;
    private String deviceModel;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPwz() {
        return pwz;
    }

    public void setPwz(String pwz) {
        this.pwz = pwz;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }
}
