/*
 * Holds a profile's demographic entries as a set, so duplicate entries collapse by NamedObject
 * equality, and hands them back as a fresh list sorted by descending id. Equality and hashing
 * depend only on the set's contents, so two instances built from the same entries in any order
 * compare equal.
 */
package com.callator.mobile.sdk.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProfileDemographics {
    private  Set<NamedObject> namedObjects = new HashSet<NamedObject>();

    /**
     * Rejects a null list, then copies each element into the set, so later changes to the caller's
     * list do not reach this object.
     */
    public ProfileDemographics(List<NamedObject> namedObjects) {
        if (namedObjects == null) {
            throw new IllegalArgumentException("Profile demographics list must not be null");
        }
        for (NamedObject namedObject : namedObjects) {
            this.namedObjects.add(namedObject);
        }
    }

    /**
     * Builds an instance with no entries, which equals any other instance whose set is empty.
     */
    public static final ProfileDemographics valueOfFakeDemographics() {
        return new ProfileDemographics(new ArrayList<NamedObject>());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (ProfileDemographics.class != obj.getClass())
            return false;
        ProfileDemographics other = (ProfileDemographics) obj;
        if (namedObjects == null) {
            if (other.namedObjects != null)
                return false;
        } else if (!namedObjects.equals(other.namedObjects))
            return false;
        return true;
    }

    /**
     * Copies the set into a new list before sorting, so callers may change the result without
     * touching the stored entries; for ids 3, 7 and 5 the result is [7, 5, 3].
     */
    public List<NamedObject> getDemographics() {
        List<NamedObject> result = new ArrayList<NamedObject>();
        NamedObject[] namedObjectsArray = namedObjects.toArray(new NamedObject[0]);
        for (NamedObject ns : namedObjectsArray) {
            result.add(ns);
        }

        Collections.sort(result, new NameIdComparator());
        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((namedObjects == null) ? 0 : namedObjects.hashCode());
        return result;
    }

    /**
     * Orders by id from largest to smallest: a smaller first id returns 1, which places it after
     * the second.
     */
    private class NameIdComparator implements Comparator<NamedObject> {
        @Override
        public int compare(NamedObject object1, NamedObject object2) {
            if (object1.getId() < object2.getId()) {
                return 1;
            } else if (object1.getId() > object2.getId()) {
                return -1;
            }
            return 0;
        }
    }
}
