package com.callator.mobile.sdk.fragments.survey.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.callator.mobile.sdk.fragments.survey.CallatorLabelStyleOverrides;
import com.callator.mobile.sdk.fragments.survey.SurveyUiHelper;
import com.callator.mobile.sdk.model.survey.response.SurveyResponseQuestion;
import com.callator.mobile.sdk.model.survey.ui.SurveyQuestion;
import com.callator.sdk.R;

/**
 * UI for NPS questions: the question's options (such as 0 to 10) in one row, one of them chosen;
 * the answer is the chosen option's id. Labels run under the row.
 */
public class NpsUi extends LabeledQuestionUi {

    @Override
    protected void addAnswersIfAny(SurveyResponseQuestion question, UiData uiData) {
        // The first handled view is the choices row passed to UiData in createUi.
        ViewGroup choices = (ViewGroup) uiData.getFirstHandledView();

        // Buttons are added in option order, so a button's index is its option's index.
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (((CompoundButton) choices.getChildAt(i)).isChecked()) {
                // The click listener keeps at most one button checked, so at most one id is added.
                addIdOnlyAnswer(question, uiData.getQuestion().questionOptions, i);
            }
        }
    }

    @Override
    UiData createUi(SurveyQuestion question, Context context, LayoutInflater inflater,
                    final SurveyUiHelper uiHelper, ViewGroup container) {
        ViewGroup questionView = (ViewGroup) inflater.inflate(R.layout.callator_survey_question_scale, container, false);
        questionView.setId(uiHelper.generateViewId());

        final LinearLayout choices = new LinearLayout(context);
        choices.setId(uiHelper.generateViewId());
        // Index 0 makes the row the first child, ahead of the layout's inflated views such as the
        // labels.
        questionView.addView(choices, 0);

        View.OnClickListener onChoice = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // one choice at a time
                for (int i = 0; i < choices.getChildCount(); i++) {
                    ((CompoundButton) choices.getChildAt(i)).setChecked(choices.getChildAt(i) == v);
                }
                // The helper hears the click only after the check states are settled.
                uiHelper.onClick(v);
            }
        };
        // questionOptions must not be null here.
        for (int i = 0; i < question.questionOptions.size(); i++) {
            ToggleButton choice = new ToggleButton(context);
            choice.setId(uiHelper.generateViewId());
            String text = question.questionOptions.get(i).text;
            choice.setText(text);
            // Same text on and off, so a choice shows its option text in both states rather than
            // ToggleButton's own on/off text.
            choice.setTextOn(text);
            choice.setTextOff(text);
            choice.setBackgroundResource(R.drawable.callator_radio_tile);
            choice.setOnClickListener(onChoice);
            // Width 0 with weight 1 gives every choice an equal share of the row: with 0 to 10,
            // each gets one eleventh.
            choices.addView(choice, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        View labels = questionView.findViewById(R.id.callator_survey_q_labels);
        // Without options there are no labels, so the label area takes no space.
        if (question.options != null) {
            CallatorLabelStyleOverrides labelStyleOverrides = new CallatorLabelStyleOverrides();
            labelStyleOverrides.setStylesOverrides(CallatorLabelStyleOverrides.NPS, uiHelper.getTheme(), uiHelper.getDisplayMetrics());
            setupLabelsInResultView(question, inflater, (ViewGroup) labels.findViewById(R.id.callator_survey_q_labels_row),
                    false, R.layout.callator_survey_question_label, R.id.callator_survey_q_labels_row,
                    R.id.callator_survey_q_labels, questionView, labelStyleOverrides);
        } else {
            labels.setVisibility(View.GONE);
        }

        return new UiData(this, question, questionView, choices);
    }

    @Override
    protected boolean hasValidRequiredSelection(UiData uiData) {
        ViewGroup choices = (ViewGroup) uiData.getFirstHandledView();

        // Any one checked choice meets a required question.
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (((CompoundButton) choices.getChildAt(i)).isChecked()) {
                return true;
            }
        }
        return false;
    }

}
