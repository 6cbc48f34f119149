package com.callator.mobile.sdk.activity;

/** Hosts a survey (SurveyFragment). */
public class SurveyActivity extends AdActivity {
}
