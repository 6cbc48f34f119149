/*
 * Base for questions answered with checkbox or radio buttons. addOptionButtons fills a group with
 * rows of two buttons, styled either as normal buttons or as tiles from the style overrides, and
 * tags each button with its option index. addAnswersIfAny and hasValidRequiredSelection later walk
 * the same group-of-rows structure and read the checked state back. Both rely on the group holding
 * only rows whose children are all CompoundButtons, as addOptionButtons builds them.
 */
package com.callator.mobile.sdk.fragments.survey.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.callator.mobile.sdk.fragments.survey.CallatorStylesOverrides;
import com.callator.mobile.sdk.fragments.survey.SurveyUiHelper;
import com.callator.mobile.sdk.model.survey.response.SurveyResponseQuestion;
import com.callator.mobile.sdk.model.survey.ui.SurveyQuestion;
import com.callator.mobile.sdk.model.survey.ui.SurveyQuestionOption;
import com.callator.mobile.sdk.model.survey.ui.SurveyTheme;
import com.callator.sdk.R;

import java.util.ArrayList;

/**
 * Helper class containing UI logic for layout types that may have comments
 */
public abstract class CommentableLayoutQuestionUi extends CommentableQuestionUi {

    // constants
    private static final int COLUMN_COUNT = 2;
    // fields
    private ViewGroup row;

    /**
     * Entry 0 is the unchecked state and entry 1 the checked state, so the first argument colours
     * unchecked buttons and the second colours checked ones. Returns null unless both colours are
     * given.
     */
    private ColorStateList getColorStateList(String colorToCheck, String colorToUncheck) {
        ColorStateList colorStateList = null;

        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        if (colorToCheck != null && colorToUncheck != null) {
            colorStateList = new ColorStateList(states, new int[]{SurveyTheme.getColor(colorToCheck), SurveyTheme.getColor(colorToUncheck)});
        }
        return colorStateList;
    }

    /**
     * Requires a StateListDrawable background whose first two children are GradientDrawables; any
     * other background fails with a ClassCastException.
     */
    private GradientDrawable[] getGradientDrawableArrayFromViewBackground(View layout) {
        DrawableContainer.DrawableContainerState backgroundState = (DrawableContainer.DrawableContainerState) ((StateListDrawable) layout.getBackground()).getConstantState();
        return new GradientDrawable[]{(GradientDrawable) backgroundState.getChildren()[0], (GradientDrawable) backgroundState.getChildren()[1]};
    }

    @Override
    protected void addAnswersIfAny(SurveyResponseQuestion surveyResponseQuestion, QuestionUi.UiData elementUi) {
        // Each button's Integer tag indexes this list, so the order of questionOptions must match
        // the order in which the buttons were built.
        ArrayList<SurveyQuestionOption> options = elementUi.getQuestion().questionOptions;

        // go through each row of option buttons
        final ViewGroup group = (ViewGroup) elementUi.getFirstHandledView();
        // Each child of the group is one row, and each row's children are the option buttons.
        final int maxRows = group.getChildCount();
        ViewGroup row;
        int maxColumns;
        CompoundButton cb;
        // go through the each response option
        for (int r = 0; r < maxRows; r++) {
            row = (ViewGroup) group.getChildAt(r);

            maxColumns = row.getChildCount();

            for (int c = 0; c < maxColumns; c++) {
                cb = (CompoundButton) row.getChildAt(c);

                // if option is checked
                if (cb.isChecked()) {

                    // add answer to the list
                    Object tag = cb.getTag();
                    // Tags are set from the option index in addOptionButtons; a button without an
                    // Integer tag is skipped.
                    if (tag instanceof Integer) {
                        addIdOnlyAnswer(surveyResponseQuestion, options, (Integer) tag);
                    }
                }
            }
        }

        // if there are some answers
        if (surveyResponseQuestion.isAnswered()) {
            // The comment is recorded only when at least one option was checked.
            addCommentAnswerIfAny(surveyResponseQuestion, elementUi);
        }
    }

    /**
     * Starts a new row every COLUMN_COUNT options; for example, 5 options give rows of 2, 2 and 1.
     * The row field carries the current row across iterations, and q.questionOptions must not be
     * null for the loop.
     */
    protected void addOptionButtons(Context context, SurveyQuestion q, LayoutInflater layoutInflater, SurveyUiHelper uiHelper, ViewGroup container, int rowLayout, int child, CallatorStylesOverrides stylesOverrides) {
        // Reset so that a call never appends to a row left over from an earlier question.
        row = null;
        int count = 0;
        for (SurveyQuestionOption answer : q.questionOptions) {
            if (count % COLUMN_COUNT == 0) {
                row = (ViewGroup) layoutInflater.inflate(rowLayout, container, false);
                row.setId(uiHelper.generateViewId());
                container.addView(row);
            }

            // Inflating with row as parent gives the correct layout-params type; the button is
            // attached further down.
            CompoundButton cb = (CompoundButton) layoutInflater.inflate(child, row, false);
            cb.setId(uiHelper.generateViewId());
            cb.setText(SurveyUiHelper.getSpannedText(answer.text, false));

            // With no overrides the button keeps the styling and layout from its inflated
            // resource.
            if (stylesOverrides != null) {
                if (stylesOverrides.textSizeOverride != null) {
                    cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, stylesOverrides.textSizeOverride);
                }
                if (stylesOverrides.questionTextColor != null) {
                    cb.setTextColor(SurveyTheme.getColor(stylesOverrides.questionTextColor));
                }

                // The tint is applied through the support API only on the AppCompat button
                // classes.
                ColorStateList colorStateList = getColorStateList(stylesOverrides.color, stylesOverrides.colorActivated);
                if (colorStateList != null) {
                    if (cb instanceof AppCompatCheckBox) {
                        ((AppCompatCheckBox) cb).setSupportButtonTintList(colorStateList);
                    }
                    if (cb instanceof AppCompatRadioButton) {
                        ((AppCompatRadioButton) cb).setSupportButtonTintList(colorStateList);
                    }
                }

                // Zero width with weight 1 splits the row equally; both branches below set the
                // layout params again.
                cb.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

                // if tiles are enabled
                if (stylesOverrides.tileEnabled != null && stylesOverrides.tileEnabled == 1) {
                    cb.setButtonDrawable(android.R.color.transparent);
                    // set tile margins
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    Integer marginPixels = context.getResources().getDimensionPixelOffset(R.dimen.callator_tile_standard_margin);
                    params.setMargins(marginPixels, 0, marginPixels, 0);
                    cb.setLayoutParams(params);
                    cb.setButtonDrawable(null);
                    // center all the text inside
                    cb.setGravity(Gravity.CENTER);
                    Integer paddingPixels = context.getResources().getDimensionPixelOffset(R.dimen.callator_tile_standard_padding);
                    cb.setPadding(paddingPixels, paddingPixels, paddingPixels, paddingPixels);

                    ColorStateList textColorStateList;
                    // Custom text colours are used only when both are set; otherwise a resource
                    // colour list is chosen by button type.
                    if (stylesOverrides.tileUncheckedTextColor != null && stylesOverrides.tileCheckedTextColor != null) {
                        textColorStateList = getColorStateList(stylesOverrides.tileUncheckedTextColor, stylesOverrides.tileCheckedTextColor);
                    } else {
                        textColorStateList = null;

                        if (cb instanceof AppCompatCheckBox) {
                            textColorStateList = context.getResources().getColorStateList(R.color.callator_checkbox_tile_text_drawable);
                        }

                        if (cb instanceof AppCompatRadioButton) {
                            textColorStateList = context.getResources().getColorStateList(R.color.callator_radio_tile_text_drawable);
                        }
                    }
                    if (textColorStateList != null) {
                        cb.setTextColor(textColorStateList);
                    }

                    // setBackground and Context.getDrawable need API 21, so older devices take the
                    // deprecated calls.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (cb instanceof AppCompatCheckBox) {
                            cb.setBackground(context.getDrawable(R.drawable.callator_checkbox_tile));
                        }
                        if (cb instanceof AppCompatRadioButton) {
                            cb.setBackground(context.getDrawable(R.drawable.callator_radio_tile));
                        }
                    } else {
                        if (cb instanceof AppCompatCheckBox) {
                            cb.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.callator_checkbox_tile));
                        }
                        if (cb instanceof AppCompatRadioButton) {
                            cb.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.callator_radio_tile));
                        }
                    }

                    // This must follow the background assignment, since it reads the tile drawable
                    // that was just set.
                    GradientDrawable[] gradientDrawableArray = getGradientDrawableArrayFromViewBackground(cb);
                    // Index 0 gets the checked colour and index 1 the unchecked one, relying on
                    // the child order in the tile drawable resource.
                    if (stylesOverrides.tileCheckedBackground != null && stylesOverrides.tileUncheckedBackground != null) {
                        gradientDrawableArray[0].setColor(SurveyTheme.getColor(stylesOverrides.tileCheckedBackground));
                        gradientDrawableArray[1].setColor(SurveyTheme.getColor(stylesOverrides.tileUncheckedBackground));
                    }

                    if (stylesOverrides.tileBorderRadius != null) {
                        // Non-positive radii are ignored and the drawable's own corners stay.
                        int borderRadius = SurveyTheme.getPixelDimension(stylesOverrides.tileBorderRadius, uiHelper.getDisplayMetrics());
                        if (borderRadius > 0) {
                            gradientDrawableArray[0].setCornerRadius(borderRadius);
                            gradientDrawableArray[1].setCornerRadius(borderRadius);
                        }
                    }

                    if (stylesOverrides.tileOutlineColor != null) {
                        // Both states get a 1-pixel outline in the same colour.
                        gradientDrawableArray[0].setStroke(1, SurveyTheme.getColor(stylesOverrides.tileOutlineColor));
                        gradientDrawableArray[1].setStroke(1, SurveyTheme.getColor(stylesOverrides.tileOutlineColor));
                    }
                } else {
                    // normal icon for checkbox/radiobutton
                    cb.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
            }

            // The uiHelper receives clicks; subclasses can change this through setOnClickListener.
            setOnClickListener(uiHelper, cb);
            // The tag is the option's index in questionOptions, which addAnswersIfAny uses to map
            // a checked button back to its option.
            cb.setTag(count);
            row.addView(cb);

            count++;
        }
    }

    @Override
    protected boolean hasValidRequiredSelection(QuestionUi.UiData data) {
        // The parent check must pass first; after that, any single checked button satisfies the
        // requirement, and no checked button returns false.
        if (super.hasValidRequiredSelection(data)) {

            final ViewGroup group = (ViewGroup) data.getFirstHandledView();
            final int maxRows = group.getChildCount();
            ViewGroup row;
            int maxColumns;
            CompoundButton cb;
            // go through the each response option
            for (int r = 0; r < maxRows; r++) {
                row = (ViewGroup) group.getChildAt(r);

                maxColumns = row.getChildCount();

                for (int c = 0; c < maxColumns; c++) {
                    cb = (CompoundButton) row.getChildAt(c);

                    // if option is checked
                    if (cb.isChecked()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Subclasses can override this to attach a different listener to each option button.
     */
    protected void setOnClickListener(SurveyUiHelper uiHelper, CompoundButton cb) {
        cb.setOnClickListener(uiHelper);
    }

}
