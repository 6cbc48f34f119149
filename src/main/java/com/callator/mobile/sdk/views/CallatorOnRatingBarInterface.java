package com.callator.mobile.sdk.views;

/** Hears the rating the user gives. */
public interface CallatorOnRatingBarInterface {
    /**
     * The face bar only ever passes whole values from 1 to 5.
     */
    void setRating(float rating);
}
