package com.callator.mobile.sdk.fragments.survey.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.callator.mobile.sdk.fragments.survey.CallatorStylesOverrides;
import com.callator.mobile.sdk.fragments.survey.SurveyUiHelper;
import com.callator.mobile.sdk.model.survey.ui.SurveyQuestion;
import com.callator.sdk.R;

/**
 * Class containing UI logic for Radio question type: laid out as the checkbox question (rows of
 * options, a comment box under them), one option chosen at a time.
 */
public class RadioUi extends CommentableLayoutQuestionUi {

    @Override
    public QuestionUi.UiData createUi(SurveyQuestion question, Context context, LayoutInflater layoutInflater, SurveyUiHelper uiHelper, ViewGroup questionsContainer) {
        ViewGroup container = (ViewGroup) layoutInflater.inflate(R.layout.callator_survey_question_container_checkbox, questionsContainer, false);
        ViewGroup group = (ViewGroup) container.findViewById(R.id.callator_survey_q_c_group);
        container.setId(uiHelper.generateViewId());
        group.setId(uiHelper.generateViewId());

        CallatorStylesOverrides stylesOverrides = new CallatorStylesOverrides(context.getResources().getInteger(R.integer.callator_radio_tile_enabled));
        stylesOverrides.setStylesOverrides(CallatorStylesOverrides.RADIO, uiHelper.getTheme(), uiHelper.getDisplayMetrics());

        addOptionButtons(context, question, layoutInflater, uiHelper, group, R.layout.callator_survey_question_row_checkbox,
                R.layout.callator_survey_question_item_radio, stylesOverrides);
        // The comment views, if any, become the handled views of the UiData.
        View[] commentView = setupTextOptionIfNecessary(question, context, uiHelper, container, group);

        return new QuestionUi.UiData(this, question, container, commentView);
    }

    /**
     * The buttons stand in several rows, so no RadioGroup keeps them apart: a click checks the
     * clicked button and unchecks the others of the question.
     */
    @Override
    protected void setOnClickListener(final SurveyUiHelper uiHelper, CompoundButton cb) {
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's parent is its row and the row's parent is the group, so the walk
                // covers every row.
                ViewGroup group = (ViewGroup) v.getParent().getParent();
                for (int r = 0; r < group.getChildCount(); r++) {
                    ViewGroup row = (ViewGroup) group.getChildAt(r);
                    for (int c = 0; c < row.getChildCount(); c++) {
                        // Every row child must be a CompoundButton, or this cast throws
                        // ClassCastException.
                        CompoundButton button = (CompoundButton) row.getChildAt(c);
                        // The clicked button ends up checked even when clicked again, so a choice
                        // cannot be cleared.
                        button.setChecked(button == v);
                    }
                }
                // The helper hears the click only after the check states are settled.
                uiHelper.onClick(v);
            }
        });
    }
}
