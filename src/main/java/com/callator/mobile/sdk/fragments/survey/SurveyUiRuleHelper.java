/*
 * Evaluates survey visibility rules against the current answers in the question controls and
 * writes one boolean per rule into a map supplied by the caller. evaluateRules walks the rule
 * list. A plain rule goes to parseRules, which builds a response from the control's answers and
 * tests either an option id or an expression. A composite rule is evaluated recursively into a
 * fresh sub-map, then reduced with "and" or "or" and stored under the composite's own key. Every
 * result is keyed by the rule id, or by its question name when the id is null.
 */
package com.callator.mobile.sdk.fragments.survey;

import com.callator.mobile.sdk.fragments.survey.controls.QuestionUi;
import com.callator.mobile.sdk.model.survey.response.SurveyResponseQuestion;
import com.callator.mobile.sdk.model.survey.ui.SurveyRule;
import com.callator.mobile.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Visibility rules parsing and evaluation class
 */
class SurveyUiRuleHelper {
    private static final String TAG = "SurveyUiRuleHelper";
    
    public static final String AND = "and";
    public static final String OR = "or";

    /**
     * HashMap.put replaces earlier values, so two id-less rules on the same question share one key
     * and the later result wins.
     */
    private void addRuleResult(SurveyRule rule, HashMap<String, Boolean> rulesResults, boolean result) {
        if (rule.id == null) {
            rulesResults.put(rule.question, result);
        } else {
            rulesResults.put(rule.id, result);
        }
    }
    
    /**
     * andOr must not be null, because a switch on a null String throws NullPointerException. Any
     * other unknown value yields false. Example: "and" over {true, false} stops at false and
     * returns false, while an empty map never enters the loop and also returns false. "or" over
     * {false, true} returns true.
     */
    private boolean evaluateCompositeRules(HashMap<String, Boolean> compositeRulesResults, String andOr) {
        boolean evaluatedResult = false;
        switch (andOr) {
            case AND:
                // And: every rule result must be true (and there must be at least one)
                for (Boolean ruleResult : compositeRulesResults.values()) {
                    if (!ruleResult) {
                        evaluatedResult = false;
                        break;
                    } else {
                        evaluatedResult = true;
                    }
                }
                break;
            case OR:
                // Or: at least one rule result must be true
                for (Boolean ruleResult : compositeRulesResults.values()) {
                    if (ruleResult) {
                        evaluatedResult = true;
                        break;
                    }
                }
                break;
            default:
                break;
        }

        return evaluatedResult;
    }

    /**
     * A fresh response is filled from the control's live state, so each rule sees the answers as
     * currently selected on screen.
     */
    private SurveyResponseQuestion getSurveyResponseQuestion(String questionName, QuestionUi.UiData element) {
        SurveyResponseQuestion surveyResponseQuestion = new SurveyResponseQuestion(questionName);
        element.addAnswersIfAny(surveyResponseQuestion);

        return surveyResponseQuestion;
    }
    
    /**
     * Both checks below can run for the same rule. If a rule has both questionOption and
     * expression, both results go to the same key and the expression result overwrites the option
     * result.
     */
    private void parseRules(SurveyRule rule, QuestionUi.UiData q, HashMap<String, Boolean> results) {
        SurveyResponseQuestion qResponse;
        boolean result;

        if (rule.question != null && rule.questionOption != null) {
            if (q != null) {
                qResponse = getSurveyResponseQuestion(rule.question, q);
                // True only when the selected answers include the option id named by the rule.
                result = qResponse.hasAnswerWithId(rule.questionOption);
                addRuleResult(rule, results, result);
                Logger.d(TAG, String.format("Rule result is %b for rule: %s", result, rule.toString()));
            } else {
                // A missing control writes no entry at all, so an enclosing composite rule simply
                // combines fewer results.
                Logger.d(TAG, String.format("Question not found, ignoring rule: %s", rule.toString()));
            }
        }

        if (rule.question != null && rule.expression != null) {
            if (q != null) {
                qResponse = getSurveyResponseQuestion(rule.question, q);
                // True when any answer satisfies the rule's expression against rule.value.
                result = qResponse.hasAnyAnswerWithMatchingExpression(rule.expression, rule.value);
                addRuleResult(rule, results, result);
                Logger.d(TAG, String.format("Rule result is %b for rule: %s", result, rule.toString()));
            } else {
                Logger.d(TAG, String.format("Question not found, ignoring rule: %s", rule.toString()));
            }
        }

        if (rule.andOr != null) {
            ArrayList<SurveyRule> compositeRules = rule.rules;
        }
    }

    /**
     * Evaluate rules and return results through results map
     * 
     * @param rules to evaluate
     * @param elements to evaluate rules against
     * @param results result map, rule id/ruleResult pairs
     */
    void evaluateRules(ArrayList<SurveyRule> rules, HashMap<String, QuestionUi.UiData> elements, HashMap<String, Boolean> results) {
        // A null list leaves the results map untouched; for a composite rule that means an empty
        // sub-map and therefore a false result.
        if (rules == null) {
            return;
        }
        
        for (SurveyRule rule : rules) {
            // A question name with no control gives null here, which parseRules logs and skips.
            QuestionUi.UiData element = elements.get(rule.question);

            // Boolean.TRUE.equals treats a null composite flag as a single rule.
            if (!Boolean.TRUE.equals(rule.composite)) {
                // single rule
                parseRules(rule, element, results);
            } else {
                // composite rule
                HashMap<String, Boolean> compositeRulesResults = new HashMap<>();
                // evaluate multiple mini rules as one (with using sub map)
                evaluateRules(rule.rules, elements, compositeRulesResults);
                // add main composite rule result to standard results map
                addRuleResult(rule, results, evaluateCompositeRules(compositeRulesResults, rule.andOr));
            }
        }
    }
    
}
