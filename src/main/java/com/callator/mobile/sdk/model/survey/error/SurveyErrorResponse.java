package com.callator.mobile.sdk.model.survey.error;

import java.util.List;

/** The server's error answer to a REST request: {"errors":[{"code":"..."}]}. */
public class SurveyErrorResponse {

    public static class Error {
        public String code;
    }

    /**
     * Null when the answer has no errors list.
     */
    public List<Error> errors;
}
