/*
 * Builds the view for a checkbox question. It inflates a container and option group, lays out the
 * options two per row through addOptionButtons with tile style overrides, and adds the comment
 * field when the question needs one. After the first layout pass it gives every checkbox the same
 * size. It returns UiData tying the question to its container and comment views.
 */
package com.callator.mobile.sdk.fragments.survey.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.callator.mobile.sdk.fragments.survey.CallatorStylesOverrides;
import com.callator.mobile.sdk.fragments.survey.SurveyUiHelper;
import com.callator.mobile.sdk.model.survey.ui.SurveyQuestion;
import com.callator.sdk.R;

/**
 * Class containing UI logic for CheckBox question type
 */
public class CheckBoxUi extends CommentableLayoutQuestionUi {

    private Integer height;
    private Integer width;

    @Override
    public QuestionUi.UiData createUi(SurveyQuestion question, final Context context, LayoutInflater layoutInflater, SurveyUiHelper uiHelper, ViewGroup questionsContainer) {
        // Inflated without attaching; the container is handed back inside UiData for the caller to
        // place.
        ViewGroup container = (ViewGroup) layoutInflater.inflate(R.layout.callator_survey_question_container_checkbox, questionsContainer, false);
        final ViewGroup group = (ViewGroup) container.findViewById(R.id.callator_survey_q_c_group);
        // Generated ids give each inflated instance its own id, so several checkbox questions on
        // one screen do not collide.
        container.setId(uiHelper.generateViewId());
        group.setId(uiHelper.generateViewId());

        final int CB_ROW_LAYOUT = R.layout.callator_survey_question_row_checkbox;
        final int CB_CHOICE_LAYOUT = R.layout.callator_survey_question_item_checkbox;

        // Tile mode is switched by an integer resource, and the remaining overrides come from the
        // survey theme and display metrics.
        CallatorStylesOverrides stylesOverrides = new CallatorStylesOverrides(context.getResources().getInteger(R.integer.callator_checkbox_tile_enabled));
        stylesOverrides.setStylesOverrides(101, uiHelper.getTheme(), uiHelper.getDisplayMetrics());

        addOptionButtons(context, question, layoutInflater, uiHelper, group, CB_ROW_LAYOUT, CB_CHOICE_LAYOUT, stylesOverrides);
        View[] commentView = setupTextOptionIfNecessary(question, context, uiHelper, container, group);

        // Measured sizes exist only after layout. The listener removes itself on its first call,
        // so the resizing runs once even though setting new layout params triggers another layout.
        final ViewTreeObserver vto = group.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver vto2 = group.getViewTreeObserver();
                    vto2.removeGlobalOnLayoutListener(this);
                    adjustHeightAndWidth(context, group);
                }
            });
        }

        return new QuestionUi.UiData(this, question, container, commentView);
    }

    /**
     * Set all checkboxes size to the same height and width
     *
     * @param context  Context object
     * @param checkBoxesContainer Linear layout holding all checkboxes
     */
    private void adjustHeightAndWidth(Context context, ViewGroup checkBoxesContainer) {
        // The first pass derives a common height and width from the rows, and the second pass
        // applies them to every checkbox.
        Integer childrenCount = checkBoxesContainer.getChildCount();
        Integer maxHeight = null;
        Integer maxWidth = null;

        for (int i = 0; i < childrenCount; i++) {
            LinearLayout childLayout = (LinearLayout) checkBoxesContainer.getChildAt(i);
            if (childLayout != null) {
                Integer childHeight = Integer.valueOf(childLayout.getMeasuredHeight());
                // Width is read from the first checkbox in each row, while height is the whole
                // row's height.
                Integer childWidth = Integer.valueOf(childLayout.getChildAt(0).getMeasuredWidth());
                if (maxHeight == null) {
                    maxHeight = childHeight;
                }
                if (childHeight.intValue() > maxHeight.intValue()) {
                    maxHeight = childHeight;
                }
                if (maxWidth == null) {
                    maxWidth = childWidth;
                }
                // Width starts at the first row's first checkbox; a later narrower checkbox
                // replaces it with that width minus 20. Example: widths 300 then 250 give 230, and
                // a following 240 leaves 230.
                if (maxWidth.intValue() > childWidth.intValue()) {
                    maxWidth = Integer.valueOf(childWidth.intValue() - 20);
                }
            }
        }
        for (int i = 0; i < childrenCount; i++) {
            LinearLayout childLayout = (LinearLayout) checkBoxesContainer.getChildAt(i);
            Integer itemsCount = childLayout.getChildCount();
            for (int j = 0; j < itemsCount; j++) {
                AppCompatCheckBox childItem = (AppCompatCheckBox) childLayout.getChildAt(j);
                // Weight 0 keeps the explicit size instead of sharing leftover space.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth, maxHeight, 0);
                Integer marginPixels = Integer.valueOf(context.getResources().getDimensionPixelOffset(R.dimen.callator_tile_standard_margin_half));
                // The first column gets an end margin and the second a start margin, which puts
                // the spacing between the pair.
                if (j == 0) {
                    params.setMargins(0, 0, marginPixels, 0);
                }
                if (j == 1) {
                    params.setMargins(marginPixels, 0, 0, 0);
                }
                childItem.setLayoutParams(params);
            }
            // A row holding a single checkbox, such as the last row for an odd option count, is
            // centred; gravity 1 is Gravity.CENTER_HORIZONTAL.
            if (itemsCount.intValue() < 2) {
                childLayout.setGravity(1);
            }
        }
    }
}
