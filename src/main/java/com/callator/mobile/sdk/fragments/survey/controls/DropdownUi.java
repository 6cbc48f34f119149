/*
 * Renders a single-choice question as a spinner whose first row is a placeholder, then maps the
 * spinner position back to the question's options. createUi builds the adapter list as the
 * placeholder plus every question option, styles the spinner background from the theme and wraps
 * the spinner in DropdownUiData. addAnswersIfAny and hasValidRequiredSelection both read the live
 * position from that object and treat position 0 as no answer.
 */
package com.callator.mobile.sdk.fragments.survey.controls;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.callator.mobile.sdk.fragments.survey.SurveyArrayAdapter;
import com.callator.mobile.sdk.fragments.survey.SurveyUiHelper;
import com.callator.mobile.sdk.model.survey.response.SurveyResponseQuestion;
import com.callator.mobile.sdk.model.survey.ui.SurveyQuestion;
import com.callator.mobile.sdk.model.survey.ui.SurveyQuestionOption;
import com.callator.mobile.sdk.model.survey.ui.SurveyTheme;
import com.callator.sdk.R;

import java.util.ArrayList;

/**
 * UI for drop down questions.
 *
 */
public class DropdownUi extends QuestionUi {

    @Override
    protected void addAnswersIfAny(SurveyResponseQuestion question, UiData uiData) {
        DropdownUiData dropdownUiData = (DropdownUiData)uiData;
        
        // Position 0 is the placeholder and a negative value means nothing is selected; the check
        // below rejects both.
        int selectionIndex = dropdownUiData.mSpinner.getSelectedItemPosition();

        if (selectionIndex > 0) {
            ArrayList<SurveyQuestionOption> options = uiData.getQuestion().questionOptions;
            // Spinner positions are one ahead of questionOptions indexes. Example: position 3
            // selects questionOptions.get(2).
            selectionIndex--; // skip the placeholder item
            addIdOnlyAnswer(question, options, selectionIndex);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public UiData createUi(SurveyQuestion question, Context context,
                           LayoutInflater inflater, SurveyUiHelper uiHelper,
                           ViewGroup questionMainContainer) {
        SurveyTheme theme = uiHelper.getTheme();

        // Inflated without attaching to the container, and the layout's root must be a Spinner
        // because it is cast below.
        ViewGroup questionView = (ViewGroup)inflater.inflate(R.layout.callator_survey_question_dropdown,
                questionMainContainer, false);

        int dropDownViewId = uiHelper.generateViewId();
        questionView.setId(dropDownViewId);

        // placeholder item shown before any selection
        SurveyQuestionOption emptyQuestion = new SurveyQuestionOption();
        emptyQuestion.text = context.getResources().getString(R.string.callator_drop_down_first_item);

        ArrayList<SurveyQuestionOption> options = new ArrayList<>();
        // The placeholder goes first, which is why every position-based read subtracts one;
        // question.questionOptions must be non-null for addAll.
        options.add(emptyQuestion);
        options.addAll(question.questionOptions);

        Spinner spinner = (Spinner)questionView;

        SurveyArrayAdapter adapter = new
                SurveyArrayAdapter(context, R.layout.callator_survey_question_dropdown_view, android.R.id.text1, options);

        adapter.setSurveyTheme(theme, uiHelper.getDisplayMetrics());
        adapter.setDropDownViewResource(R.layout.callator_survey_question_dropdown_item_view);
        spinner.setAdapter(adapter);

        // spinner styling
        GradientDrawable sd = (GradientDrawable)spinner.getBackground().getCurrent();

        if (theme != null && sd != null) {

            if ( null != theme.dropdown_background) {
                // The check is on dropdown_background, the same value that is
                // applied.
                sd.setColor(SurveyTheme.getColor(theme.dropdown_background));
            }

            // Only the outline color comes from the theme; the stroke width comes from an integer
            // resource.
            if (null != theme.dropdown_outline) {
            sd.setStroke(
                    context.getResources().getInteger(R.integer.callator_standard_stroke_size),
                    SurveyTheme.getColor(theme.dropdown_outline));
            }

        }

        // start on the placeholder item without animation
        spinner.setSelection(0, false);
        // uiHelper receives selection changes, and it is attached only after the initial
        // placeholder selection.
        spinner.setOnItemSelectedListener(uiHelper);
        
        return new DropdownUiData(this, question, questionView, spinner);
    }

    @Override
    protected boolean hasValidRequiredSelection(UiData uiData) {
        DropdownUi.DropdownUiData data = (DropdownUi.DropdownUiData)uiData;
        int questionIndex = data.mSpinner.getSelectedItemPosition();
        // Any real option counts as a valid required answer; the placeholder or no selection does
        // not.
        return questionIndex > 0;
    }

    private static class DropdownUiData extends UiData {

        private final Spinner mSpinner;
        
        DropdownUiData(QuestionUi questionUi, SurveyQuestion question, View view, Spinner spinner) {
            super(questionUi, question, view);
            mSpinner = spinner;
        }

    }
    
}
