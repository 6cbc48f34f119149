package com.callator.mobile.sdk.model.survey.ui;

/** A choice of a question. */
public class SurveyQuestionOption {
    public String id;
    public String text;
    /**
     * May be null when the choice has no options.
     */
    public SurveyQuestionOptionOptions options;

    /** A drop-down shows its options by this text. */
    @Override
    public String toString() {
        return text;
    }
}
