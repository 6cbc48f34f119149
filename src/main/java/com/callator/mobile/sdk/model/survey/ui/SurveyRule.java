package com.callator.mobile.sdk.model.survey.ui;

import java.util.ArrayList;

/**
 * A rule of a survey: a question's answer (a choice, or an expression with a value), or a
 * composite of rules joined by andOr.
 */
public class SurveyRule {
    public String id;
    /**
     * When true, the rule combines its nested rules by andOr. Otherwise it tests question and
     * questionOption, or expression with value.
     */
    public Boolean composite;
    public String andOr;
    public ArrayList<SurveyRule> rules;
    public String question;
    public String questionOption;
    public String expression;
    public String value;

    @Override
    public String toString() {
        // Parts that are not set print as "null".
        return String.format("SurveyRule[id=%s, question=%s, option=%s, %s %s, andOr=%s]", id, question,
                questionOption, expression, value, andOr);
    }
}
