package com.callator.mobile.sdk.fragments.survey.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.callator.mobile.sdk.fragments.survey.SurveyUiHelper;
import com.callator.mobile.sdk.model.survey.response.SurveyResponseQuestion;
import com.callator.mobile.sdk.model.survey.ui.SurveyQuestion;
import com.callator.mobile.sdk.model.survey.ui.SurveyTheme;
import com.callator.sdk.R;

/**
 * UI for comment-only (text) questions: a comment box whose text is the answer.
 */
public class CommentOnlyUi extends CommentableQuestionUi {

    @Override
    protected void addAnswersIfAny(SurveyResponseQuestion question, UiData uiData) {
        addCommentAnswerIfAny(question, uiData);
    }

    @Override
    UiData createUi(SurveyQuestion question, Context context, LayoutInflater inflater,
                    SurveyUiHelper uiHelper, ViewGroup questionsContainer) {
        // attachToRoot is false: the parent only supplies layout params, and the view is not added
        // here.
        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.callator_survey_question_comment, questionsContainer, false);
        container.setId(uiHelper.generateViewId());
        EditText commentText = (EditText) container.findViewById(R.id.callator_survey_q_c_text);

        // Without options or a title, the layout's own hint stays.
        if (question.options != null && !TextUtils.isEmpty(question.options.textOptionTitle)) {
            commentText.setHint(question.options.textOptionTitle);
        }
        commentText.addTextChangedListener(uiHelper);

        // getTypeface may return null; the layout's font then stays.
        Typeface t = SurveyUiHelper.getTypeface(false);
        if (null != t) {
            commentText.setTypeface(t);
        }
        SurveyTheme theme = uiHelper.getTheme();
        // The theme size is converted to pixels, hence COMPLEX_UNIT_PX.
        if (null != theme && null != theme.edittext_font_size) {
            commentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SurveyTheme.getPixelDimension(theme.edittext_font_size, uiHelper.getDisplayMetrics()));
        }

        // getCommentBox reads the comment box from index 1.
        return new UiData(this, question, container, container, commentText);
    }

    /** A required comment-only question needs some text. */
    @Override
    protected boolean hasValidRequiredSelection(UiData uiData) {
        // Trimming makes text of only spaces count as empty, so "   " does not meet a required
        // question.
        return !TextUtils.isEmpty(getCommentBox(uiData).getText().toString().trim());
    }

    /** The comment box is the question itself, so it is highlighted with it. */
    @Override
    protected void highlight(Context context, UiData uiData, SurveyTheme theme) {
        setHighlightOnEditText(context, uiData, true, getCommentBox(uiData), theme);
    }
}
