package com.callator.mobile.sdk.model.survey.response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The user's answers to a survey, as sent to the server (JSON). */
public class SurveyResponse {
    public String date;
    public String timeZone;
    public String language;
    public String status;
    public String deviceId;
    /**
     * Starts empty. addQuestion appends, so questions keep the order in which they were added.
     */
    public List<SurveyResponseQuestion> questions = new ArrayList<SurveyResponseQuestion>();
    /**
     * Stays null until setAttributes is called.
     */
    public Map<String, Object> attributes;

    public SurveyResponse(String date, String timeZone, String language, String status, String deviceId) {
        this.date = date;
        this.timeZone = timeZone;
        this.language = language;
        this.status = status;
        this.deviceId = deviceId;
    }

    public void addQuestion(SurveyResponseQuestion question) {
        questions.add(question);
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }
}
