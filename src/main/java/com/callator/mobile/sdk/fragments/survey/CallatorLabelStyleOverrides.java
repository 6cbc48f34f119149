package com.callator.mobile.sdk.fragments.survey;

import android.util.DisplayMetrics;

import com.callator.mobile.sdk.model.survey.ui.SurveyTheme;

/** Stores overrides for label styles for a question */
public class CallatorLabelStyleOverrides {
    /**
     * NPS and SLIDER here are label-type codes for this class only and are distinct from the
     * CHECKBOX and RADIO codes in CallatorStylesOverrides, which reuse 101 and 102.
     */
    public static final int SLIDER  = 102;
    public static final int NPS     = 101;

    public String labelTextColorOverride;
    public Integer      labelTextSizeOverride;

    public DisplayMetrics metrics;

    /**
     * Fields keep their prior values when the theme is null, the type matches neither constant, or
     * a theme field is null, so repeated calls only layer overrides.
     */
    public void setStylesOverrides(int questionType, SurveyTheme theme, DisplayMetrics metrics){
        this.metrics = metrics;
        if (theme != null) {
            switch (questionType){
                case NPS:
                    if (theme.nps_label_text_size != null) {
                        labelTextSizeOverride =  SurveyTheme.getPixelDimension(theme.nps_label_text_size, metrics);
                    }
                    if (theme.nps_label_text_color != null) {
                        labelTextColorOverride =  theme.nps_label_text_color;
                    }
                    break;

                case SLIDER:
                    if (theme.slider_label_text_size != null) {
                        labelTextSizeOverride =  SurveyTheme.getPixelDimension(theme.slider_label_text_size, metrics);
                    }
                    if (theme.slider_label_text_color != null) {
                        labelTextColorOverride =  theme.slider_label_text_color;
                    }
                    break;
            }
        }
    }

}
