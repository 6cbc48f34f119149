/*
 * Fills a question's label area from question.options.labels, either as a start/end pair of text
 * views or as a row of inflated label views. The label count and the reverseOrder flag choose the
 * layout, optional size and color overrides go on each label placed, and with no labels the label
 * row is hidden.
 */
package com.callator.mobile.sdk.fragments.survey.controls;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.mobile.sdk.fragments.survey.CallatorLabelStyleOverrides;
import com.callator.mobile.sdk.fragments.survey.SurveyUiHelper;
import com.callator.mobile.sdk.model.survey.ui.SurveyQuestion;
import com.callator.mobile.sdk.model.survey.ui.SurveyTheme;

import java.util.ArrayList;

/**
 * Base class for questions with labels.
 *
 */
public abstract class LabeledQuestionUi extends QuestionUi {

    /**
     * Each override applies only when set; the size is taken as raw pixels and the color string is
     * parsed by SurveyTheme.getColor.
     */
    private void setLabelOverrides(TextView labelText, CallatorLabelStyleOverrides labelStyleOverrides) {
        if (labelStyleOverrides != null) {
            Integer labelSizeOverride = labelStyleOverrides.labelTextSizeOverride;
            if (labelSizeOverride != null) {
                labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSizeOverride);
            }

            String labelTextColorOverride = labelStyleOverrides.labelTextColorOverride;
            if (labelTextColorOverride != null) {
                labelText.setTextColor(SurveyTheme.getColor(labelTextColorOverride));
            }
        }
    }

    protected void setupLabelsInResultView(SurveyQuestion question, LayoutInflater layoutInflater,
                                 ViewGroup parent, boolean reverseOrder,
                                 int labelLayoutId, int choiceLayoutId, int noChoiceTextLayoutId,
                                 ViewGroup resultsView, CallatorLabelStyleOverrides labelStyleOverrides) {
        // question.options must be non-null; a null label list is handled like an empty one.
        ArrayList<String> labels = question.options.labels;

        int labelsLength = (null != labels) ? labels.size() : 0;
        if (labelsLength > 0) {
            boolean labelOrder = (labelsLength >= 2);

            // && binds tighter than ||, so the pair is filled for exactly two labels in either
            // order and for three or more only when not reversed; two labels always appear in
            // their original order.
            if (labelOrder && !reverseOrder || labelsLength == 2) {
                TextView startLabelText = (TextView)resultsView.findViewById(android.R.id.text1);
                startLabelText.setText(SurveyUiHelper.getSpannedText(question.options.labels.get(0), false));
                setLabelOverrides(startLabelText, labelStyleOverrides);

                TextView endLabelText = (TextView)resultsView.findViewById(android.R.id.text2);
                endLabelText.setText(SurveyUiHelper.getSpannedText(question.options.labels.get(labelsLength - 1), false));
                setLabelOverrides(endLabelText, labelStyleOverrides);
            }

            // Two labels use only the pair; any other count builds a row inside the view found by
            // choiceLayoutId.
            if (labelsLength != 2) {
                ViewGroup border = (ViewGroup) resultsView.findViewById(choiceLayoutId);

                // create the labels
                for (int i = 0; i < labelsLength; ++i) {
                    TextView lt = (TextView) layoutInflater.inflate(labelLayoutId, parent, false);
                    // Example: five labels not reversed give an empty half-weight cell, labels 1
                    // to 3, then another empty half-weight cell, with labels 0 and 4 in the pair.
                    // Three labels reversed give labels 2, 1, 0 and no pair, and a single label is
                    // shown as it is.
                    if (!labelOrder || (i > 0 && i < labelsLength - 1) || reverseOrder) {
                        // reverse from the question order
                        int index = reverseOrder ? labelsLength - 1 - i : i;
                        lt.setText(SurveyUiHelper.getSpannedText(question.options.labels.get(index), false));
                    } else {
                        // leave end label empty with half weight
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lt.getLayoutParams();
                        params.weight = 0.5f;
                        lt.setLayoutParams(params);
                    }

                    setLabelOverrides(lt, labelStyleOverrides);

                    border.addView(lt);
                }
            }
        } else {
            // no labels: hide the label row
            resultsView.findViewById(noChoiceTextLayoutId).setVisibility(View.GONE);
        }
    }

}
