/*
 * Copies style values for one radio or checkbox question out of a SurveyTheme into public fields
 * that callers read directly. The constructor seeds only tileEnabled. setStylesOverrides then
 * copies each theme value for the given question type that is not null. Font size is converted to
 * pixels with the supplied DisplayMetrics, and every other value is kept as the theme's raw string
 * or Integer. A field that stays null means the theme gave no override. A null theme or an
 * unmatched type code leaves every field as it was.
 */
package com.callator.mobile.sdk.fragments.survey;

import android.util.DisplayMetrics;

import com.callator.mobile.sdk.model.survey.ui.SurveyTheme;

/** Stores overrides for styles for a question */
public class CallatorStylesOverrides {
    /**
     * CHECKBOX is 101 and RADIO is 102, the reverse of how CallatorLabelStyleOverrides numbers its
     * label types, so constants from one class must not be passed to the other.
     */
    public static final int CHECKBOX  = 101;
    public static final int RADIO     = 102;

    /**
     * Already in pixels when set, because the theme string is converted at copy time using the
     * metrics passed to setStylesOverrides.
     */
    public Integer textSizeOverride;
    /**
     * Holds the constructor's value until the theme supplies a tile-enabled setting for the chosen
     * question type.
     */
    public Integer tileEnabled;
    /**
     * Color fields are stored as the theme's unparsed strings; turning them into color ints is
     * left to whoever reads them.
     */
    public String color;
    public String colorActivated;
    public String tileCheckedTextColor;
    public String tileUncheckedTextColor;
    public String tileCheckedBackground;
    public String tileUncheckedBackground;
    public String tileOutlineColor;
    /**
     * Kept as a string, unlike text size, so no pixel conversion happens for the radius here.
     */
    public String tileBorderRadius;
    /**
     * Filled from the shared question_text_color key, so radio and checkbox questions receive the
     * same value.
     */
    public String questionTextColor;

    /**
     * A null argument is accepted and simply means there is no default before the theme is
     * applied.
     */
    public CallatorStylesOverrides (Integer tileEnabled){
        this.tileEnabled = tileEnabled;
    }

    /**
     * Each assignment happens only when its theme key is non-null, so calling this twice with
     * different themes layers them. A value set by the first call survives a null in the second.
     */
    public void setStylesOverrides(int questionType, SurveyTheme theme, DisplayMetrics metrics) {
        if (theme != null) {
              switch (questionType){
                  case RADIO:
                      if (theme.radio_font_size != null) {
                          // The pixel result depends on the metrics given. Passing metrics for a
                          // different display changes the size stored.
                          textSizeOverride =  SurveyTheme.getPixelDimension(theme.radio_font_size, metrics);
                      }
                      if (theme.radio_color != null) {
                          color =  theme.radio_color;
                      }
                      if (theme.radio_activated_color != null) {
                          colorActivated = theme.radio_activated_color;
                      }
                      if (theme.radio_tile_checked_text_color != null) {
                          tileCheckedTextColor = theme.radio_tile_checked_text_color;
                      }
                      if (theme.radio_tile_unchecked_text_color != null) {
                          tileUncheckedTextColor = theme.radio_tile_unchecked_text_color;
                      }
                      if (theme.radio_tile_checkedbackground != null) {
                          tileCheckedBackground = theme.radio_tile_checkedbackground;
                      }
                      if (theme.radio_tile_uncheckedbackground != null) {
                          tileUncheckedBackground = theme.radio_tile_uncheckedbackground;
                      }
                      if (theme.radio_tile_outline_color != null) {
                          tileOutlineColor = theme.radio_tile_outline_color;
                      }
                      if (theme.radio_tile_border_radius != null) {
                          tileBorderRadius = theme.radio_tile_border_radius;
                      }
                      // This replaces the constructor's tileEnabled only when the theme defines
                      // radio_tile_enabled.
                      if (theme.radio_tile_enabled != null) {
                          tileEnabled = theme.radio_tile_enabled;
                      }
                      if (theme.question_text_color != null) {
                          questionTextColor = theme.question_text_color;
                      }

                    break;

                // Mirrors the RADIO branch field for field, reading the checkbox_ keys instead.
                case CHECKBOX:
                    if (theme.checkbox_font_size != null) {
                        textSizeOverride =  SurveyTheme.getPixelDimension(theme.checkbox_font_size, metrics);
                    }
                    if (theme.checkbox_color != null) {
                        color =  theme.checkbox_color;
                    }
                    if (theme.checkbox_activated_color != null) {
                        colorActivated = theme.checkbox_activated_color;
                    }
                    if (theme.checkbox_tile_checked_text_color != null) {
                        tileCheckedTextColor = theme.checkbox_tile_checked_text_color;
                    }
                    if (theme.checkbox_tile_unchecked_text_color != null) {
                        tileUncheckedTextColor = theme.checkbox_tile_unchecked_text_color;
                    }
                    if (theme.checkbox_tile_checkedbackground != null) {
                        tileCheckedBackground = theme.checkbox_tile_checkedbackground;
                    }
                    if (theme.checkbox_tile_uncheckedbackground != null) {
                        tileUncheckedBackground = theme.checkbox_tile_uncheckedbackground;
                    }
                    if (theme.checkbox_tile_outline_color != null) {
                        tileOutlineColor = theme.checkbox_tile_outline_color;
                    }
                    if (theme.checkbox_tile_border_radius != null) {
                        tileBorderRadius = theme.checkbox_tile_border_radius;
                    }
                    if (theme.checkbox_tile_enabled != null) {
                        tileEnabled = theme.checkbox_tile_enabled;
                    }
                    if (theme.question_text_color != null) {
                        questionTextColor = theme.question_text_color;
                    }
                    break;
            }
        }
    }
}
