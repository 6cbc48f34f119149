package com.callator.mobile.dao;

import com.callator.mobile.model.Ad;

/** Says whether a trigger may show an ad. */
public interface AdValidator {
    /**
     * True keeps the ad in the trigger's list, and false drops it.
     */
    boolean isValid(Ad ad);
}
