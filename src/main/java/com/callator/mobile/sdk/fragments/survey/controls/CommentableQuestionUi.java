/*
 * Adds an optional free-text comment box to a question and folds it into answer collection,
 * validation and highlighting. setupTextOptionIfNecessary shows the box only when the text option
 * is on, and returns the handled views with the box second. getCommentBox finds the box by that
 * position, so when the box was hidden all comment handling does nothing. An empty box blocks the
 * survey according to the question-level textOptionRequired flag. A selected option's own flag can
 * flip that result, and the flags are read by collecting the current answers through the
 * subclass's addAnswersIfAny.
 */
package com.callator.mobile.sdk.fragments.survey.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.callator.mobile.sdk.fragments.survey.SurveyUiHelper;
import com.callator.mobile.sdk.model.survey.response.SurveyResponseQuestion;
import com.callator.mobile.sdk.model.survey.response.SurveyResponseQuestionAnswer;
import com.callator.mobile.sdk.model.survey.ui.SurveyOptions;
import com.callator.mobile.sdk.model.survey.ui.SurveyQuestion;
import com.callator.mobile.sdk.model.survey.ui.SurveyQuestionOption;
import com.callator.mobile.sdk.model.survey.ui.SurveyQuestionOptionOptions;
import com.callator.mobile.sdk.model.survey.ui.SurveyTheme;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base class for questions that support comment part and implement {@link #getCommentBox(UiData)}.
 *
 */
public abstract class CommentableQuestionUi extends QuestionUi {

    private static final String TAG = "CommentableQuestionUi"; //$NON-NLS-1$

    /**
     * <p>Retrieves indicator of whether textbox is required for current state of the question.
     *
     * <p>If textbox is required, highlighting is applied to empty textbox and the survey cannot
     * proceed further unless the textbox contains some text. If textbox is not required, highlighting is not applied.
     */
    private boolean isCommentRequiredCurrently(UiData uiData) {
        String questionId = uiData.getQuestion().id;
        SurveyOptions surveyOptions = uiData.getQuestion().options;
        ArrayList<SurveyQuestionOption> questionOptions = uiData.getQuestion().questionOptions;

        // Question-level default: only an explicit TRUE makes the comment required, and null
        // options or a null flag count as not required.
        boolean textOptionRequired = (surveyOptions != null && Boolean.TRUE.equals(surveyOptions.textOptionRequired));
        Logger.d(TAG, String.format("Comment box is empty. Default textOptionRequired for " +  //$NON-NLS-1$
                        "%s: %b", questionId, textOptionRequired)); //$NON-NLS-1$

        // Option-level flags can only apply when the question has choices; without them the
        // question default is returned unchanged.
        if (questionOptions != null && questionOptions.size() > 0) {
            // shortcut -- questions with options
            SurveyResponseQuestion question = new SurveyResponseQuestion(questionId); // new object to hold answer data
            // Collects the current selection into a throwaway response object through the
            // subclass's addAnswersIfAny, so the check sees the answers that would be submitted
            // without filling any real response.
            uiData.addAnswersIfAny(question);

            ArrayList<SurveyResponseQuestionAnswer> answers = question.getAnswers();
            if (answers != null && answers.size() > 0) {
                // Maps each option id to its per-option settings; options without settings are
                // left out and so can never override the default.
                HashMap<String, SurveyQuestionOptionOptions> questionOptionOptions = new HashMap<>();

                for (SurveyQuestionOption questionOption : questionOptions) {
                    if (questionOption.options != null) {
                        questionOptionOptions.put(questionOption.id, questionOption.options);
                    }
                }

                for (SurveyResponseQuestionAnswer answer : answers) {
                    String answerId = answer.getId();

                    // Value-only answers, such as a typed comment, carry no id and are skipped
                    // here.
                    if (!TextUtils.isEmpty(answerId)) {
                        SurveyQuestionOptionOptions optionOptions = questionOptionOptions.get(answerId);
                        Boolean optionRequired = optionOptions == null ? null : optionOptions.textOptionRequired;

                        if (optionRequired != null) {
                            boolean selectedOptionRequired = optionRequired;

                            // Only a flag that differs from the question default matters, and the
                            // first one found ends the search. A boolean can only differ one way,
                            // so the result is the negation of the default whenever any selected
                            // option says so. Example: default false, selected options A (false)
                            // and B (true): A is ignored and B makes the comment required.
                            if (selectedOptionRequired != textOptionRequired) {
                                Logger.d(TAG, String.format("Answer %s overrides textOptionRequired to: %b",  //$NON-NLS-1$
                                                answerId, selectedOptionRequired));
                                textOptionRequired = selectedOptionRequired;
                                break;
                            }
                        }
                    }
                }
            }
        }

        Logger.d(TAG, String.format("Result for empty comment box (%s): textOptionRequired: %b",  //$NON-NLS-1$
                        questionId, textOptionRequired));
        return textOptionRequired;
    }

    /**
     * Set or remove comment highlighting.
     */
    private void setCommentHighlight(Context context, UiData uiData, boolean doHighlight, SurveyTheme theme) {
        // Does nothing for questions whose comment box was hidden during setup.
        EditText commentBox = getCommentBox(uiData);

        if (commentBox != null) {
            setHighlightOnEditText(context, uiData, doHighlight, commentBox, theme);
        }
    }

    protected void addCommentAnswerIfAny(SurveyResponseQuestion question, UiData uiData) {
        EditText commentBox = getCommentBox(uiData);

        if (commentBox != null) {
            // Trimmed, so whitespace-only input adds no answer and surrounding spaces are not
            // submitted.
            String commentAnswer = commentBox.getText().toString().trim();

            if (!TextUtils.isEmpty(commentAnswer)) {
                addValueOnlyAnswer(question, commentAnswer);
            }
        }
    }

    /**
     * Retrieves comment box.
     */
    protected EditText getCommentBox(UiData uiData) {
        // Relies on the array built by setupTextOptionIfNecessary: index 1 holds the comment box
        // only when the text option is on, and any other shape yields null.
        View[] handledViews = uiData.getHandledViews();

        if (handledViews != null && handledViews.length > 1 && handledViews[1] instanceof EditText) {
            return (EditText)handledViews[1];
        } else {
            return null;
        }
    }

    @Override
    protected boolean getRequiredOverride(UiData uiData) {
        // True only when a comment box exists, its trimmed text is empty and the current selection
        // makes the comment required; typing any non-space character clears the override.
        boolean requiredOverride = false;
        EditText commentBox = getCommentBox(uiData);

        if (commentBox != null) {
            String comment = commentBox.getText().toString(); // not trimmed
            boolean commentIsEmpty = TextUtils.isEmpty(comment.trim());

            if (commentIsEmpty) {
                requiredOverride = isCommentRequiredCurrently(uiData);
            }
        }

        return requiredOverride;
    }

    @Override
    protected boolean hasValidRequiredSelection(UiData uiData) {
        EditText commentBox = getCommentBox(uiData);
        // Checks only the comment part: valid unless the box exists, is empty after trimming and
        // is currently required, which is the negation of this class's getRequiredOverride for the
        // same state.
        boolean validCommentSelection = true;

        if (commentBox != null) {
            String comment = commentBox.getText().toString(); // not trimmed
            boolean commentIsEmpty = TextUtils.isEmpty(comment.trim());

            if (commentIsEmpty) {
                validCommentSelection = !isCommentRequiredCurrently(uiData);
            }
        }

        return validCommentSelection;
    }

    @Override
    protected void highlight(Context context, UiData uiData, SurveyTheme theme) {
        super.highlight(context, uiData, theme);
        // Passing the override as the flag means this call both marks an empty required box and
        // restores normal styling on a box that has text or is not required.
        setCommentHighlight(context, uiData, getRequiredOverride(uiData), theme);
    }

    @Override
    protected void removeHighlight(Context context, UiData uiData, SurveyTheme theme) {
        super.removeHighlight(context, uiData, theme);
        // Restores the normal comment styling whatever the required state is.
        setCommentHighlight(context, uiData, false, theme);
    }

    /**
     * Shows and styles the comment box if the question has a text option, hides it otherwise.
     *
     * @return Views handled by the question; the comment box is second if shown.
     */
    protected View[] setupTextOptionIfNecessary(SurveyQuestion question, Context context, SurveyUiHelper uiHelper,
                                                ViewGroup questionWrapper, ViewGroup questionViewWithTextOption) {
        // The wrapper layout must contain this EditText even when the text option is off, because
        // the else branch hides it.
        EditText commentText = (EditText)questionWrapper.findViewById(R.id.callator_survey_q_c_text);
        View[] handledViews;

        if (question.options != null && Boolean.TRUE.equals(question.options.textOption)) {
            // Without a title the layout's own hint is kept.
            if (!TextUtils.isEmpty(question.options.textOptionTitle)) {
                commentText.setHint(question.options.textOptionTitle);
            }

            // uiHelper is registered as the text watcher, so edits to the comment reach the survey
            // helper.
            commentText.addTextChangedListener(uiHelper);

            Typeface t = SurveyUiHelper.getTypeface(false);
            if ( null != t )
                commentText.setTypeface(t);

            SurveyTheme theme = uiHelper.getTheme();
            if ( null != theme ) {
                String themeSize = theme.edittext_font_size;
                // The theme size is converted to pixels, hence the pixel unit instead of scaled
                // sp.
                if ( null != themeSize )
                    commentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SurveyTheme.getPixelDimension(themeSize, uiHelper.getDisplayMetrics()));
            }

            // Order matters: getCommentBox reads the box from index 1.
            handledViews = new View[] { questionViewWithTextOption, commentText };
        } else {
            commentText.setVisibility(View.GONE);
            // A one-element array makes getCommentBox return null, which turns off comment
            // answers, validation and highlighting for this question.
            handledViews = new View[] { questionViewWithTextOption };
        }

        return handledViews;
    }

}
