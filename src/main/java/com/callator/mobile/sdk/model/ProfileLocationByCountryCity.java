/*
 * Mutable value object for a location given as a city id and a state id, with equality and hashing
 * over both fields.
 */
package com.callator.mobile.sdk.model;

public class ProfileLocationByCountryCity {
    private Long cityId;
    private Long stateId;

    /**
     * Compares each field null-safely, so two freshly created instances, with both fields null,
     * are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (ProfileLocationByCountryCity.class != obj.getClass())
            return false;
        ProfileLocationByCountryCity other = (ProfileLocationByCountryCity) obj;
        if (cityId == null) {
            if (other.cityId != null)
                return false;
        } else if (!cityId.equals(other.cityId))
            return false;
        if (stateId == null) {
            if (other.stateId != null)
                return false;
        } else if (!stateId.equals(other.stateId))
            return false;
        return true;
    }

    public Long getCityId() {
        return cityId;
    }

    public Long getStateId() {
        return stateId;
    }

    /**
     * Combines both fields as 31 * (31 + city hash) + state hash, with null counting as 0; since
     * the setters change these fields, an instance used as a hash set element or map key must not
     * be modified afterwards.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((cityId == null) ? 0 : cityId.hashCode());
        result = prime * result + ((stateId == null) ? 0 : stateId.hashCode());
        return result;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public void setStateId(Long stateId) {
        this.stateId = stateId;
    }
}
