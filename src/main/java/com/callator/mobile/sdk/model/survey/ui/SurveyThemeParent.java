package com.callator.mobile.sdk.model.survey.ui;

/** The theme file of a survey, which holds the theme as its definition. */
public class SurveyThemeParent {
    /**
     * The theme sits under "definition", so the file parses into this wrapper first.
     */
    public SurveyTheme definition;
}
