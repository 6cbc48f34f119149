package com.callator.mobile.sdk.model.survey.ui;

/** Options of a choice: whether choosing it asks for a comment. */
public class SurveyQuestionOptionOptions {
    /**
     * Boxed, so null means the choice did not say.
     */
    public Boolean textOptionRequired;
}
