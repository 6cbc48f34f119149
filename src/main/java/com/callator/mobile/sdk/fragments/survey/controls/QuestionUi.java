package com.callator.mobile.sdk.fragments.survey.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.callator.mobile.sdk.fragments.survey.SurveyUiHelper;
import com.callator.mobile.sdk.model.survey.response.SurveyResponseQuestion;
import com.callator.mobile.sdk.model.survey.ui.SurveyOptions;
import com.callator.mobile.sdk.model.survey.ui.SurveyQuestion;
import com.callator.mobile.sdk.model.survey.ui.SurveyQuestionOption;
import com.callator.mobile.sdk.model.survey.ui.SurveyTheme;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

import java.util.ArrayList;

/**
 * Abstract class which handles survey question generation and styling.
 *
 */
public abstract class QuestionUi {

    private static final String TAG = "QuestionUi"; //$NON-NLS-1$

    /**
     * Adds answer with only ID attached (e.g., for single/multiple select, NPS question) to response question.
     */
    protected void addIdOnlyAnswer(SurveyResponseQuestion question, ArrayList<SurveyQuestionOption> options, int index) {
        // The index must be valid for options; an invalid index throws rather than adding nothing.
        question.addAnswer(options.get(index).id, null);
    }

    /**
     * Adds answer with only value attached (e.g., for comment-only, rating scale question) to response question.
     */
    protected void addValueOnlyAnswer(SurveyResponseQuestion question, Object value) {
        // A null id marks a value-only answer; CommentableQuestionUi skips such answers when it
        // looks up option overrides.
        question.addAnswer(null, value);
    }

    /**
     * Derived class can add answer data to response question: answer IDs (only) or values (only),
     * depending on question type. Nothing is added if no answer is available.
     */
    protected abstract void addAnswersIfAny(SurveyResponseQuestion question, UiData uiData);

    /**
     * Retrieve the question display rule ID from survey options.
     */
    String getDisplayRuleId(UiData uiData) {
        SurveyOptions options = uiData.mQuestion.options;
        return options == null ? null : options.displayRule;
    }

    /**
     * Retrieve the required rule ID from survey options.
     */
    String getRequiredRuleId(UiData uiData) {
        SurveyOptions options = uiData.mQuestion.options;
        return options == null ? null : options.requiredRule;
    }

    /**
     * Adds highlighting to control (including comment text box, if it exists).
     */
    protected void highlight(Context context, UiData uiData, SurveyTheme theme) {
        // no-op
    }

    /**
     * Removes highlighting from control (including comment text box, if it exists).
     */
    protected void removeHighlight(Context context, UiData uiData, SurveyTheme theme) {
        // no-op
    }

    /**
     * Checks if the neccessary-selection criteria is met by this question.
     */
    boolean hasValidSelection(UiData uiData, boolean analyzeRequiredSelection) {
        // if not analyzed, selection is valid
        // if activated, check current validity
        return !analyzeRequiredSelection || hasValidRequiredSelection(uiData);
    }

    /**
     * Indicates whether question is required when no other rules are applied.
     */
    Boolean isRequiredByFlag(UiData uiData) {
        SurveyOptions options = uiData.mQuestion.options;
        // A missing options object or a null flag means not required; this never returns null
        // despite the Boolean type.
        return options != null && Boolean.TRUE.equals(options.required);
    }

    /**
     * Indicates whether the current state of the question forces it to be required; false by default.
     */
    protected boolean getRequiredOverride(UiData uiData) {
        return false;
    }

    /**
     * Checks validity of the selection; used by {@link #hasValidSelection} when required selection is analyzed.
     */
    protected abstract boolean hasValidRequiredSelection(UiData uiData);

    /**
     * Hides soft keyboard for the given view.
     */
    private void hideSoftKeyboardKeyboard(Context context, View view) {
        final InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for no special hide behavior; a view with no window token gives a null
        // token.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Base class which can be used to hold information relevant for rendering specific question.
     *
     */
    public static class UiData {

        final QuestionUi mQuestionUi;
        final SurveyQuestion mQuestion;
        final View[] mHandledViews;
        private final View mView;
        private ViewGroup mTitleViewGroup; // optional, for number in question title
        private View[] mRelatedViews; // optional, for other views/UI pieces relevant to this question, like spacers
        private boolean mIsVisible = true;

        UiData(QuestionUi questionUi, SurveyQuestion question, View view) {
            mQuestionUi = questionUi;
            mQuestion = question;
            mView = view; // top-level view corresponding to this question
            // With this constructor there are no handled views, so getFirstHandledView throws and
            // getCommentBox returns null.
            mHandledViews = null;
        }

        UiData(QuestionUi questionUi, SurveyQuestion question, View view, View... handledViews) {
            mQuestionUi = questionUi;
            mQuestion = question;
            mView = view; // top-level view corresponding to this question
            mHandledViews = handledViews;
        }

        /**
         * Add answers (if there are any) to response object.
         */
        public void addAnswersIfAny(SurveyResponseQuestion questionResponse) {
            mQuestionUi.addAnswersIfAny(questionResponse, this);
        }

        public String getDisplayRuleId() {
            return mQuestionUi.getDisplayRuleId(this);
        }

        /**
         * @return First view handled by its corresponding {@link QuestionUi}.
         */
        public View getFirstHandledView() {
            // This is valid only for data built with handled views; otherwise the null array
            // throws here.
            return mHandledViews[0]; // must be non-null
        }

        /**
         * There might be cases when specific question UI needs to handle one or more views more deeply (e.g., edit box).
         */
        public View[] getHandledViews() {
            return mHandledViews;
        }

        public SurveyQuestion getQuestion() {
            return mQuestion;
        }

        public View[] getRelatedViews() {
            return mRelatedViews;
        }

        /**
         * @see QuestionUi#getRequiredOverride
         */
        public boolean getRequiredOverride(UiData uiData) {
            // The uiData parameter is ignored; this object is always the one passed on.
            return mQuestionUi.getRequiredOverride(this);
        }

        public String getRequiredRuleId() {
            return mQuestionUi.getRequiredRuleId(this);
        }

        public ViewGroup getTitleViewGroup() {
            return mTitleViewGroup;
        }

        /**
         * Retrieves view handled by its corresponding {@link QuestionUi}, with or without comment view.
         */
        public View getView() {
            return mView;
        }

        /**
         * @see QuestionUi#hasValidSelection
         */
        public boolean hasValidSelection(boolean analyzeRequiredSelection) {
            return mQuestionUi.hasValidSelection(this, analyzeRequiredSelection);
        }

        public void highlight(Context context, SurveyTheme theme) {
            mQuestionUi.highlight(context, this, theme);
        }

        public Boolean isRequiredByFlag() {
            return mQuestionUi.isRequiredByFlag(this);
        }

        public boolean isVisible() {
            return mIsVisible;
        }

        public void removeHighlight(Context context, SurveyTheme theme) {
            mQuestionUi.removeHighlight(context, this, theme);
        }

        public void setRelatedViews(View[] relatedViews) {
            mRelatedViews = relatedViews;
        }

        /**
         * Set ordinal number to question.
         */
        public void setTitleNumber(int questionNumber) {
            mQuestionUi.setTitleNumber(this, questionNumber);
        }

        public void setTitleViewGroup(ViewGroup titleViewGroup) {
            mTitleViewGroup = titleViewGroup;
        }

        public void setVisibility(boolean isVisible) {
            // The flag is stored before the views are changed, so isVisible reflects the request
            // even when there is no top view.
            mIsVisible = isVisible;
            mQuestionUi.setVisibility(this, isVisible);
        }

    }

    abstract UiData createUi(SurveyQuestion question, Context context, LayoutInflater inflater,
                                    SurveyUiHelper uiHelper, ViewGroup container);

    /**
     * Sets highlighting on EditText. Should be called when EditText is a part of question.
     */
    protected void setHighlightOnEditText(Context context, UiData uiData, boolean doHighlight, EditText editText, SurveyTheme theme) {
        Logger.d(TAG, String.format("setHighlightOnEditText(%s, %b)",  //$NON-NLS-1$
                uiData.getQuestion().id, doHighlight));
        // The resource background is applied first, so theme edits below act on the newly set
        // drawable.
        int bgRid = doHighlight ? R.drawable.callator_survey_edittext_background_hl : R.drawable.callator_survey_edittext_background;
        editText.setBackgroundResource(bgRid);

        int textColor = doHighlight ? R.color.callator_survey_edittext_text_hl_color : R.color.callator_survey_edittext_text_color;
        editText.setTextColor(ContextCompat.getColor(context, textColor));

        if (theme != null) {
            editText.getCompoundDrawables();

            StateListDrawable sd;
            Drawable[] d;

            // This assumes the background is a state list whose first two children are gradients;
            // d[0] is styled with the focused width and d[1] with the normal width.
            sd = (StateListDrawable)editText.getBackground();
            d = ((DrawableContainer.DrawableContainerState)sd.getConstantState()).getChildren();

            GradientDrawable gd = (GradientDrawable)d[0];
            GradientDrawable gdn = (GradientDrawable)d[1];

            String th_radius = theme.edittext_outline_corner_radius;
            if (th_radius != null) {
                float pix_cr = SurveyTheme.getPixelDimension(th_radius, context.getResources().getDisplayMetrics());
                gd.setCornerRadius(pix_cr);
                gdn.setCornerRadius(pix_cr);
            }

            if (doHighlight) {
                String th_color = theme.edittext_text_hl_color;
                if (th_color != null) {
                    editText.setTextColor(SurveyTheme.getColor(th_color));
                }

                th_color = theme.edittext_background_hl_color;
                if (th_color != null) {
                    gd.setColor(SurveyTheme.getColor(th_color));
                    // Both states get the same background color; only the stroke differs between
                    // focused and unfocused.
                    gdn.setColor(SurveyTheme.getColor(theme.edittext_background_hl_color));
                }

                th_color = theme.edittext_outline_hl_focused_width;
                if (th_color != null) {
                    int pix_cr = SurveyTheme.getPixelDimension(th_color, context.getResources().getDisplayMetrics());
                    // The stroke color is read without a null check, even when only the width is
                    // themed.
                    gd.setStroke(pix_cr, SurveyTheme.getColor(theme.edittext_outline_hl_color));
                }

                th_color = theme.edittext_outline_hl_width;
                if (th_color != null) {
                    int pix_cr = SurveyTheme.getPixelDimension(th_color, context.getResources().getDisplayMetrics());
                    gdn.setStroke(pix_cr, SurveyTheme.getColor(theme.edittext_outline_hl_color));
                }
            } else {
                String th_color = theme.edittext_text_color;
                if (th_color != null) {
                    editText.setTextColor(SurveyTheme.getColor(th_color));
                }

                th_color = theme.edittext_background_color;
                if (th_color != null) {
                    gd.setColor(SurveyTheme.getColor(th_color));
                    gdn.setColor(SurveyTheme.getColor(theme.edittext_background_color));
                }

                th_color = theme.edittext_outline_focused_width;
                if (th_color != null) {
                    int pix_cr = SurveyTheme.getPixelDimension(th_color, context.getResources().getDisplayMetrics());
                    gd.setStroke(pix_cr, SurveyTheme.getColor(theme.edittext_outline_color));
                }

                th_color = theme.edittext_outline_width;
                if (th_color != null) {
                    int pix_cr = SurveyTheme.getPixelDimension(th_color, context.getResources().getDisplayMetrics());
                    gdn.setStroke(pix_cr, SurveyTheme.getColor(theme.edittext_outline_color));
                }
            }
            
            String padding = theme.edittext_padding;
            if (padding != null) {
                int pix_padding = SurveyTheme.getPixelDimension(padding, context.getResources().getDisplayMetrics());
                editText.setPadding(pix_padding, pix_padding, pix_padding, pix_padding);
            }
        }

        // Each call replaces the earlier focus listener, so repeated highlighting does not stack
        // listeners.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideSoftKeyboardKeyboard(context, v);
                }
            }
        });
    }

    /**
     * Sets ordinal number identifying question.
     *
     * @param uiData UI data associated with current question.
     * @param questionNumber Question number to set.
     */
    void setTitleNumber(UiData uiData, int questionNumber) {
        ViewGroup titleViewGroup = uiData.getTitleViewGroup();

        if (titleViewGroup != null) {
            TextView tv = (TextView)titleViewGroup.findViewById(android.R.id.text1);

            if (tv != null) {
                // Question 3 is rendered as "3. ", bolded by the helper's flag.
                tv.setText(SurveyUiHelper.getSpannedText(String.format("%d. ", questionNumber), true));  //$NON-NLS-1$
            }
        }
    }

    void setVisibility(UiData qd, boolean isVisible) {
        View topView = qd.getView();

        if (topView != null) {
            // GONE is used instead of INVISIBLE, so hidden questions take no space; related views
            // such as spacers follow the same state.
            topView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        View[] relatedViews = qd.getRelatedViews();

        if (relatedViews != null) {
            for (View relatedView : relatedViews) {
                relatedView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

}
