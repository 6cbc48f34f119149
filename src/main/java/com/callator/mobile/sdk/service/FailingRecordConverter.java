package com.callator.mobile.sdk.service;

import java.util.List;

/** Turns a stored failing delivery record back into its object. */
public interface FailingRecordConverter<T> {
    /** Adds the record's object to result; false when it can't be read. */
    boolean onConvertFailingRecord(long id, byte[] data, List<T> result);
}
