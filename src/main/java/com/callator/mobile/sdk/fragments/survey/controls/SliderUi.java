package com.callator.mobile.sdk.fragments.survey.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.callator.mobile.sdk.fragments.survey.CallatorLabelStyleOverrides;
import com.callator.mobile.sdk.fragments.survey.SurveyUiHelper;
import com.callator.mobile.sdk.fragments.survey.VerticalSeekBar;
import com.callator.mobile.sdk.model.survey.response.SurveyResponseQuestion;
import com.callator.mobile.sdk.model.survey.ui.SurveyOptions;
import com.callator.mobile.sdk.model.survey.ui.SurveyQuestion;
import com.callator.mobile.sdk.model.survey.ui.SurveyTheme;
import com.callator.mobile.sdk.views.CallatorSeekBar;
import com.callator.sdk.R;

/**
 * UI for slider questions, horizontal or vertical: a value from the question's minimum to its
 * maximum (0 to 10 unless given), the answer's value. The question counts as answered once the
 * user has moved or touched the slider. Labels are spread along the slider, in the vertical one
 * from the top (the last label) down.
 */
public class SliderUi extends LabeledQuestionUi {

    private static final int DEFAULT_MIN = 0;
    private static final int DEFAULT_MAX = 10;

    private final boolean vertical;

    public SliderUi(boolean vertical) {
        this.vertical = vertical;
    }

    @Override
    protected void addAnswersIfAny(SurveyResponseQuestion question, UiData uiData) {
        SliderUiData data = (SliderUiData) uiData;

        if (data.mAnswered) {
            // Progress runs from 0 to max - min, and adding min gives the value: with min 1 and
            // max 5, progress 2 answers 3.
            addValueOnlyAnswer(question, data.mSeekBar.getProgress() + data.mMin);
        }
    }

    @Override
    UiData createUi(SurveyQuestion question, Context context, LayoutInflater inflater,
                    final SurveyUiHelper uiHelper, ViewGroup container) {
        SurveyTheme theme = uiHelper.getTheme();
        SurveyOptions options = question.options;
        // Missing options or bounds fall back to 0 and 10.
        int min = (options != null && options.min != null) ? options.min : DEFAULT_MIN;
        int max = (options != null && options.max != null) ? options.max : DEFAULT_MAX;

        ViewGroup questionView = (ViewGroup) inflater.inflate(vertical
                ? R.layout.callator_survey_question_vertical_slider
                : R.layout.callator_survey_question_scale, container, false);
        questionView.setId(uiHelper.generateViewId());

        CallatorSeekBar seekBar;
        if (vertical) {
            // The vertical layout holds its own bar, which must be a CallatorSeekBar for this
            // cast.
            seekBar = (CallatorSeekBar) questionView.findViewById(R.id.callator_survey_q_slider_bar);
        } else {
            // only this constructor takes the theme that setThemeStyles applies
            seekBar = new CallatorSeekBar(context, theme);
            seekBar.setThemeStyles(theme);
            // Index 0 puts the bar ahead of the layout's inflated views such as the labels.
            questionView.addView(seekBar, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        seekBar.setId(uiHelper.generateViewId());
        // the seek bar shows progress plus the minimum that its tag holds
        seekBar.setTag(min);
        // The bar's range starts at 0, so its max is the span: min 1 and max 5 give 4.
        seekBar.setMax(max - min);

        if (theme != null && theme.slider_color != null) {
            // SRC_IN tints the drawables in the theme colour and keeps their shapes.
            seekBar.getProgressDrawable().setColorFilter(SurveyTheme.getColor(theme.slider_color), PorterDuff.Mode.SRC_IN);
            seekBar.getThumb().setColorFilter(SurveyTheme.getColor(theme.slider_color), PorterDuff.Mode.SRC_IN);
        }

        ViewGroup labels = (ViewGroup) questionView.findViewById(R.id.callator_survey_q_labels);
        if (options != null) {
            CallatorLabelStyleOverrides labelStyleOverrides = new CallatorLabelStyleOverrides();
            labelStyleOverrides.setStylesOverrides(CallatorLabelStyleOverrides.SLIDER, theme, uiHelper.getDisplayMetrics());
            setupLabelsInResultView(question, inflater, (ViewGroup) labels.findViewById(R.id.callator_survey_q_labels_row),
                    vertical, R.layout.callator_survey_question_label, R.id.callator_survey_q_labels_row,
                    R.id.callator_survey_q_labels, questionView, labelStyleOverrides);
        } else {
            labels.setVisibility(View.GONE);
        }

        // Created before the listeners, which capture it.
        final SliderUiData data = new SliderUiData(this, question, questionView, seekBar, min);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser is not checked, so a change made in code marks the question answered
                // too.
                answered(data, uiHelper);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // a touch that leaves the value as it was answers too
                answered(data, uiHelper);
            }
        });
        if (vertical) {
            // the vertical slider handles its touches itself and reports them here
            ((VerticalSeekBar) seekBar).setTouchProgressValidator(new VerticalSeekBar.TouchProgressValidator() {
                @Override
                public int onTouchProgress(int progress) {
                    answered(data, uiHelper);
                    // The progress is returned unchanged; this hook only records the touch.
                    return progress;
                }
            });
        }

        return data;
    }

    private void answered(SliderUiData data, SurveyUiHelper uiHelper) {
        // Never reset, so once answered the question stays answered.
        data.mAnswered = true;
        uiHelper.onProgressChanged();
    }

    @Override
    protected boolean hasValidRequiredSelection(UiData uiData) {
        // A required slider only needs a touch; the value itself is not checked.
        return ((SliderUiData) uiData).mAnswered;
    }

    /**
     * Keeps the bar and its minimum, so the answer's value can be rebuilt from the progress.
     */
    private static class SliderUiData extends UiData {

        private final SeekBar mSeekBar;
        private final int mMin;
        private boolean mAnswered;

        SliderUiData(QuestionUi questionUi, SurveyQuestion question, View view, SeekBar seekBar, int min) {
            super(questionUi, question, view);
            mSeekBar = seekBar;
            mMin = min;
        }

    }

}
