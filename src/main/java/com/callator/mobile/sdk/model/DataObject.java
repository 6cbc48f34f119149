package com.callator.mobile.sdk.model;

/** A record kept in the SDK's database, known by its row id. */
public class DataObject {

    /**
     * A boxed Long, so the id can be null when there is no row.
     */
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
