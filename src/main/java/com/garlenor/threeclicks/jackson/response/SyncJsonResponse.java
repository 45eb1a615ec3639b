/*
 * Sync response wrapper adding the sync payload and the server's last modification stamp to the
 * paged response fields.
 */
package com.garlenor.threeclicks.jackson.response;

public class SyncJsonResponse extends PagedResponseJson {
    private SyncDataJson data;
    /**
     * Defaults to 0 when the response has no last_modification property.
     */
    private long last_modification;

    public SyncDataJson getData() {
        return data;
    }

    public void setData(SyncDataJson data) {
        this.data = data;
    }

    public long getLast_modification() {
        return last_modification;
    }

    public void setLast_modification(long last_modification) {
        this.last_modification = last_modification;
    }
}
