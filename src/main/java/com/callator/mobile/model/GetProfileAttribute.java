package com.callator.mobile.model;

/** A profile attribute as the server sends it: the attribute's id and the chosen value's id. */
public class GetProfileAttribute {

    private final Long id;
    private final Long valueId;

    public GetProfileAttribute(Long id, Long valueId) {
        this.id = id;
        this.valueId = valueId;
    }

    public Long getId() {
        return id;
    }

    public Long getValueId() {
        return valueId;
    }

    /**
     * Prints only the attribute id, so two objects with different value ids print alike.
     */
    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
