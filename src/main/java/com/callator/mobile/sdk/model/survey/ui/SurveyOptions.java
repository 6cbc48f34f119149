package com.callator.mobile.sdk.model.survey.ui;

import java.util.ArrayList;

/** Options of a survey or of a question; rules are named by their ids. */
public class SurveyOptions {
    /**
     * Boxed types, so an option that is left out stays null and can be told apart from false or 0.
     */
    public Boolean required;
    /**
     * These rule fields hold SurveyRule ids, not rules.
     */
    public String requiredRule;
    public String displayRule;
    public String autoSubmitRule;
    public Boolean textOption;
    public String textOptionTitle;
    public Boolean textOptionRequired;
    public ArrayList<String> labels;
    /** A slider's lowest and highest value. */
    public Integer min;
    public Integer max;
}
