package com.garlenor.threeclicks.jackson.response;

/**
 * The city list adapter shows toString(), and the selected city is looked up by that text,
 * so toString() returns the name.
 */
public class City extends BaseJson {
    /**
     * Here id is text, unlike the numeric ids of the other responses.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns null while name is unset.
     */
    @Override
    public String toString() {
        return name;
    }
}
