package com.callator.mobile.sdk.model.survey.response;

/** One answer to a question: the choice's id, or its value. */
public class SurveyResponseQuestionAnswer {
    public String id;
    /**
     * Untyped, so its JSON form depends on the object given. Either field may be null.
     */
    public Object value;

    public SurveyResponseQuestionAnswer(String id, Object value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public Object getValue() {
        return value;
    }
}
