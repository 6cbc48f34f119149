package com.callator.mobile.sdk.model.survey.ui;

import java.util.ArrayList;

/** A survey as its definition file (JSON) gives it. */
public class SurveyDef {
    public String id;
    public String title;
    public String language;
    public String responseUri;
    public ArrayList<SurveyPage> pages;
    /**
     * Null when the definition gives no rules.
     */
    public ArrayList<SurveyRule> rules;
    public SurveyOptions options;

    /**
     * False both when pages is null and when it is empty.
     */
    public boolean hasPages() {
        return pages != null && !pages.isEmpty();
    }

    public String getResponseUri() {
        return responseUri;
    }
}
