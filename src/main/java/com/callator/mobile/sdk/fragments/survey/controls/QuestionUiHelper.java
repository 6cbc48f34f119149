package com.callator.mobile.sdk.fragments.survey.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callator.mobile.sdk.fragments.survey.SurveyUiHelper;
import com.callator.mobile.sdk.model.survey.ui.SurveyQuestion;
import com.callator.sdk.R;

/**
 * Makes the views of a survey's questions: a checkbox question (type "checkbox") as check boxes,
 * a radio question ("radio") as radio buttons, a comment-only question ("text") as a comment box,
 * a rating scale ("stars") as stars, a slider ("slider", "verticalSlider") as a seek bar, an NPS
 * question ("nps") as a row of choices, any other choice question as a drop-down.
 */
public class QuestionUiHelper {

    private final Context context;
    private final LayoutInflater inflater;
    private final SurveyUiHelper uiHelper;

    public QuestionUiHelper(Context context, LayoutInflater inflater, SurveyUiHelper uiHelper) {
        this.context = context;
        this.inflater = inflater;
        this.uiHelper = uiHelper;
    }

    public View createQuestionSeparator(ViewGroup container) {
        View separator = new View(context);
        // One pixel high and full width: a thin divider line.
        separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // ARGB colour: black at alpha 0x1F, about 12% opacity.
        separator.setBackgroundColor(0x1F000000);
        return separator;
    }

    /** The question's number (text1) and title (text2). */
    public View createTitle(SurveyQuestion question, int index, ViewGroup container) {
        // index is zero-based, so index 0 shows "1. ".
        View title = inflater.inflate(R.layout.callator_survey_question_title, container, false);
        ((TextView) title.findViewById(android.R.id.text1)).setText(String.format("%d. ", index + 1));
        ((TextView) title.findViewById(android.R.id.text2)).setText(SurveyUiHelper.getSpannedText(question.title, true));
        return title;
    }

    public QuestionUi.UiData createQuestion(SurveyQuestion question, ViewGroup container) {
        QuestionUi ui;
        // Types match ignoring case, so "NPS" and "nps" both give NpsUi.
        if ("checkbox".equalsIgnoreCase(question.type)) {
            ui = new CheckBoxUi();
        } else if ("radio".equalsIgnoreCase(question.type)) {
            ui = new RadioUi();
        } else if ("text".equalsIgnoreCase(question.type)) {
            ui = new CommentOnlyUi();
        } else if ("stars".equalsIgnoreCase(question.type)) {
            ui = new StarRatingUi();
        } else if ("nps".equalsIgnoreCase(question.type)) {
            ui = new NpsUi();
        } else if ("slider".equalsIgnoreCase(question.type)) {
            // The flag picks the vertical layout and seek bar.
            ui = new SliderUi(false);
        } else if ("verticalSlider".equalsIgnoreCase(question.type)) {
            ui = new SliderUi(true);
        } else {
            ui = new DropdownUi();
        }
        return ui.createUi(question, context, inflater, uiHelper, container);
    }
}
