package com.callator.mobile.sdk.model.survey.ui;

import java.util.ArrayList;

/** A question of a survey: its type (such as checkbox, radio, dropdown, text, stars, slider) and choices. */
public class SurveyQuestion {
    public String id;
    public String title;
    public String type;
    public SurveyOptions options;
    /**
     * May be null, for example for a question with no choices.
     */
    public ArrayList<SurveyQuestionOption> questionOptions;
}
