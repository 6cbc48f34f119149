package com.callator.mobile.sdk.model;

import java.util.ArrayList;
import java.util.List;

/** A demographic attribute of the profile (such as age group) and the values to choose from. */
public class ProfileAttribute extends NamedObject {

    /**
     * Starts empty and is handed out live, so callers add values through getValues.
     */
    private final List<NamedObject> values = new ArrayList<NamedObject>();

    public ProfileAttribute(Long id, String name) {
        super(id, name);
    }

    public List<NamedObject> getValues() {
        return values;
    }
}
