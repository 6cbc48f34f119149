/*
 * Mutable value object wrapping one post code string, equal to another instance exactly when the
 * post codes match, including when both are null.
 */
package com.callator.mobile.sdk.model;

public class ProfileLocationByPostCode {
    private String postCode;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (ProfileLocationByPostCode.class != obj.getClass())
            return false;
        ProfileLocationByPostCode other = (ProfileLocationByPostCode) obj;
        // String.equals is case-sensitive and does not trim, so "abc" and "ABC" count as different
        // post codes.
        if (postCode == null) {
            if (other.postCode != null)
                return false;
        } else if (!postCode.equals(other.postCode))
            return false;
        return true;
    }

    public String getPostCode() {
        return postCode;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((postCode == null) ? 0 : postCode.hashCode());
        return result;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }
}
