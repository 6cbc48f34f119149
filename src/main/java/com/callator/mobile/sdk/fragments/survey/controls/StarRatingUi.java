package com.callator.mobile.sdk.fragments.survey.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.callator.mobile.sdk.fragments.survey.SurveyUiHelper;
import com.callator.mobile.sdk.model.survey.response.SurveyResponseQuestion;
import com.callator.mobile.sdk.model.survey.ui.SurveyQuestion;
import com.callator.mobile.sdk.model.survey.ui.SurveyTheme;
import com.callator.mobile.sdk.views.CallatorStarRatingBar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * UI for rating scale questions: five stars, the rating (1 to 5) is the answer's value. The
 * question's labels name the ratings, the first one the rating 1.
 */
public class StarRatingUi extends LabeledQuestionUi {

    @Override
    protected void addAnswersIfAny(SurveyResponseQuestion question, UiData uiData) {
        // The UiData's view is the rating bar itself; rounding makes a rating of 3.5 count as 4.
        int rating = Math.round(((CallatorStarRatingBar) uiData.getView()).getRating());

        // 0 means no star was chosen yet
        if (rating > 0) {
            addValueOnlyAnswer(question, rating);
        }
    }

    @Override
    UiData createUi(SurveyQuestion question, Context context, LayoutInflater inflater,
                    SurveyUiHelper uiHelper, ViewGroup container) {
        CallatorStarRatingBar ratingBar = new CallatorStarRatingBar(context);
        ratingBar.setId(uiHelper.generateViewId());
        // the helper hears each rating, as it hears the other questions' changes
        ratingBar.setOnRatingListener(uiHelper);

        ArrayList<String> labels = question.options == null ? null : question.options.labels;
        if (labels != null) {
            HashMap<String, String> ratingLabels = new HashMap<>();
            for (int i = 0; i < labels.size(); i++) {
                // Keys are the ratings as strings from "1", so the label at index 0 names rating
                // 1.
                ratingLabels.put(String.valueOf(i + 1), labels.get(i));
            }
            ratingBar.setRatingLabels(ratingLabels);
        }

        SurveyTheme theme = uiHelper.getTheme();
        if (theme != null) {
            // The star colours apply only as a pair; one alone is ignored.
            if (theme.stars_enabled_color != null && theme.stars_disabled_color != null) {
                ratingBar.setThemeColors(theme.stars_enabled_color, theme.stars_disabled_color);
            }
            if (theme.rating_label_text_color != null) {
                ratingBar.setThemeLabelColors(SurveyTheme.getColor(theme.rating_label_text_color));
            }
            if (theme.rating_label_text_size != null) {
                ratingBar.setThemeLabelSize(SurveyTheme.getPixelDimension(theme.rating_label_text_size, uiHelper.getDisplayMetrics()));
            }
        }

        return new UiData(this, question, ratingBar);
    }

    @Override
    protected boolean hasValidRequiredSelection(UiData uiData) {
        // Any rating above 0 meets a required question.
        return ((CallatorStarRatingBar) uiData.getView()).getRating() > 0;
    }

}
