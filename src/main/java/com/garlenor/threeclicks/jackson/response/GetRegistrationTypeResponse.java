/*
 * Response that holds a list of City entries and a registration type string.
 */
package com.garlenor.threeclicks.jackson.response;

import java.util.List;

public class GetRegistrationTypeResponse extends BaseJson {
    private List<City> cities;
    /**
     * A plain string. No set of allowed values is enforced here.
     */
    private String registrationType;

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    public String getRegistrationType() {
        return registrationType;
    }

    public void setRegistrationType(String registrationType) {
        this.registrationType = registrationType;
    }
}
