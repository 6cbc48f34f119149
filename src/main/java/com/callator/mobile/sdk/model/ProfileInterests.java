/*
 * Holds a profile's interest ids as a set and returns them as a new list; equality and hashing
 * follow the set contents only.
 */
package com.callator.mobile.sdk.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProfileInterests {
    private  Set<Long> interestIds = new HashSet<Long>();

    /**
     * Rejects a null list and drops duplicate ids, so input [4, 4, 9] yields an instance equal to
     * one built from [9, 4].
     */
    public ProfileInterests(List<Long> namedObjects) {
        if (namedObjects == null) {
            throw new IllegalArgumentException("Profile interests list must not be null");
        }
        for (Long namedObject : namedObjects) {
            this.interestIds.add(namedObject);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (ProfileInterests.class != obj.getClass())
            return false;
        ProfileInterests other = (ProfileInterests) obj;
        if (interestIds == null) {
            if (other.interestIds != null)
                return false;
        } else if (!interestIds.equals(other.interestIds))
            return false;
        return true;
    }

    /**
     * Returns a new list on each call, in the set's iteration order, which HashSet does not
     * define; callers that need an order must sort it.
     */
    public List<Long> getInterests() {
        List<Long> result = new ArrayList<Long>();
        Long[] array = interestIds.toArray(new Long[0]);
        for (Long value : array) {
            result.add(value);
        }
        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((interestIds == null) ? 0 : interestIds.hashCode());
        return result;
    }

}
