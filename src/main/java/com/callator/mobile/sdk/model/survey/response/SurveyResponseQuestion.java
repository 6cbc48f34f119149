/*
 * Records the answers given to one survey question and tests them. Answers are appended in order,
 * and lookups either search by answer id or compare each answer's value as an int against an
 * operator and a number, both given as strings. The operator codes are the string constants at the
 * top, which the switch in hasAnyAnswerWithMatchingExpression matches.
 */
package com.callator.mobile.sdk.model.survey.response;

import java.util.ArrayList;

public class SurveyResponseQuestion
{
    public static final String EQUAL = "eq";
    public static final String NOT_EQUAL = "ne";
    public static final String LOWER_THAN = "lt";
    public static final String GREATHER_THAN = "gt";
    public static final String LOWER_THEN_OR_EQUAL_TO = "lte";
    public static final String GREATER_THAN_OR_EQUAL_TO = "gte";

    final String id;
    final ArrayList<SurveyResponseQuestionAnswer> answers = new ArrayList<SurveyResponseQuestionAnswer>();


    public SurveyResponseQuestion( String id )
    {
        this.id = id;
    }

    public void addAnswer( String id, Object value )
    {
        this.answers.add( new SurveyResponseQuestionAnswer( id, value ) );
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this
     * question, including what isAnswered reports.
     */
    public ArrayList<SurveyResponseQuestionAnswer> getAnswers()
    {
        return this.answers;
    }

    /**
     * The id must not be null when any answer exists, since id.equals is called on it; an empty
     * list returns false without using it.
     */
    public boolean hasAnswerWithId( String id )
    {
        for ( SurveyResponseQuestionAnswer answer : this.answers )
        {
            if ( id.equals( answer.id ) )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * check if matches with expression
     * @param operator (eq, ne, lt, gt, gte, lte)
     * @param expressionValue
     * @return true if any answer matches with expression
     */
    public boolean hasAnyAnswerWithMatchingExpression( String operator, String expressionValue )
    {
        // Starts false, so no answers, only null values or an unrecognised operator all give
        // false.
        boolean resultQuestion = false;
        boolean resultOne = false;

        for ( SurveyResponseQuestionAnswer answer : this.answers )
        {
            resultOne = false;

            if(answer.getValue() != null)
            {
                // The stored value must be an Integer, or this cast throws ClassCastException;
                // expressionValue must parse as an int, or NumberFormatException escapes the
                // method.
                int commonQuestionAnswer = (int) answer.getValue();
                int expressionQuestionAnswer = Integer.parseInt(expressionValue);

                switch (operator) {
                    case (EQUAL):
                        resultOne = commonQuestionAnswer == expressionQuestionAnswer;

                        break;
                    case (NOT_EQUAL):
                        resultOne =  commonQuestionAnswer != expressionQuestionAnswer;

                        break;
                    case (LOWER_THAN):
                        resultOne =  commonQuestionAnswer < expressionQuestionAnswer;

                        break;
                    case (GREATHER_THAN):
                        resultOne =  commonQuestionAnswer > expressionQuestionAnswer;

                        break;
                    case (LOWER_THEN_OR_EQUAL_TO):
                        resultOne =  commonQuestionAnswer <= expressionQuestionAnswer;

                        break;
                    case (GREATER_THAN_OR_EQUAL_TO):
                        resultOne = commonQuestionAnswer >= expressionQuestionAnswer;

                        break;
                    default:
                        break;
                }
            }

            // The loop keeps going after a match: with answers 2 and 5, operator "gt" and value
            // "4", the 2 fails, the 5 passes and the method returns true.
            if (resultOne){
                resultQuestion = true;
            }
        }

        return resultQuestion;
    }

    public boolean isAnswered()
    {
        return this.answers.size() > 0;
    }
}
