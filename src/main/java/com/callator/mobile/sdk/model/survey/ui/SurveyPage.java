package com.callator.mobile.sdk.model.survey.ui;

import java.util.ArrayList;

/** A page of a survey. */
public class SurveyPage {
    /**
     * Null when the page gives no questions.
     */
    public ArrayList<SurveyQuestion> questions;
}
