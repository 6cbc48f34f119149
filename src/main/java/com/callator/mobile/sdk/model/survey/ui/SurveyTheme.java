/*
 * Holds the look of a survey screen as raw strings and boxed integer flags, set field by field.
 * Static helpers turn such strings into Android values: colours through Color.parseColor, gravity
 * through integer parsing, and sizes with unit suffixes through TypedValue.applyDimension against
 * the given display metrics. Each helper turns a parse failure into a fixed fallback instead of
 * throwing, and logs or prints the failure.
 */
package com.callator.mobile.sdk.model.survey.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.callator.mobile.utils.log.Logger;

import java.io.Serializable;

public class SurveyTheme implements Serializable {


  private static final String TAG = "SurveyTheme";
  /**
   * A fixed serialVersionUID keeps serialized themes readable while the fields stay compatible;
   * changing it makes previously serialized instances unreadable.
   */
  private static final long serialVersionUID = 6504048838261226120L;

  /*visibility controlling parameters*/
  public Integer enable_survey_logo;
  /**
   * These Integer flags are boxed, so an unset flag is null, and reading one into an int without a
   * null check throws NullPointerException.
   */
  public Integer enable_survey_header;
  public Integer enable_survey_title;
  public Integer enable_survey_x_button;
  public Integer question_number_visibility;

  /*survey header options*/
  public String survey_header_background_color;
  public String survey_header_alignment;
  public String survey_header_title_font_color;

  public String survey_header_title_font_size;

  /* nps modifications */
  public String nps_label_text_color;
	public String nps_label_text_size;
	public String nps_color;
	public String nps_outline_color;
	public String nps_color_pressed;
	public String nps_color_checked;
	public String nps_checked_text_color;
	public String nps_unchecked_text_color;
	public String nps_border_radius;
  /* end of nps modifications */

	public String rating_label_text_color;
	public String rating_label_text_size;
	public String stars_enabled_color;
	public String stars_disabled_color;
	public String question_title_color;
	public String question_title_font_size;
  public String question_label_font_size;

	public String question_text_color;
	public String question_text_alignment;



	public String slider_color;
	public String slider_label_text_color;
	public String slider_label_text_size;
	public String slider_sign_text_color;
	public String slider_sign_text_size;
	public String slider_sign_background_color;
	public String slider_sign_border_size;
	public String slider_sign_border_radius;
	public String slider_sign_border_color;

	public String edittext_text_color;
	public String edittext_text_hl_color;
	public String edittext_font_size;
	public String edittext_background_color;
	public String edittext_background_hl_color;
	public String edittext_outline_color;
	public String edittext_outline_hl_color;
	public String edittext_outline_width;
	public String edittext_outline_hl_width;
	public String edittext_outline_focused_width;
	public String edittext_outline_hl_focused_width;
	public String edittext_padding;
	public String edittext_focused_padding;
	public String edittext_outline_corner_radius;

	public String dropdown_text_size;
	public String dropdown_item_text_size;
	public String dropdown_item_text_color;
	public String dropdown_arrow;
	public String dropdown_background;
	public String dropdown_item_background;
	public String dropdown_item_separator;
	public String dropdown_outline;
	public String dropdown_radius;

	public String checkbox_color;
	public String checkbox_activated_color;
	public String checkbox_font_size;

  public String radio_color;
  public String radio_activated_color;
  public String radio_font_size;

	public String submit_button_enabled_background_color;
	public String submit_button_disabled_background_color;
	public String submit_button_text_color;
	public String submit_button_outline_color;
	public String submit_button_corners;
	public String submit_button_min_width;


    /* prev and next buttons */
  public String prev_button_enabled_background_color;
  public String prev_button_disabled_background_color;
  public String prev_button_outline_color;
  public String prev_button_enabled_icon_color;
  public String prev_button_disabled_icon_color;
  public String prev_button_corners;
  public String prev_button_stroke_size;

  public String next_button_enabled_background_color;
  public String next_button_disabled_background_color;
  public String next_button_outline_color;
  public String next_button_enabled_icon_color;
  public String next_button_disabled_icon_color;
  public String next_button_corners;
  public String next_button_stroke_size;

    /* Arrows modifications */
	public String nav_button_icon_size;

	public String radio_tile_unchecked_text_color;
	public String radio_tile_checked_text_color;
	public String radio_tile_uncheckedbackground;
	public String radio_tile_checkedbackground;
	public String radio_tile_outline_color;
	public String radio_tile_border_radius;
	public Integer radio_tile_enabled;

	public String checkbox_tile_unchecked_text_color;
	public String checkbox_tile_checked_text_color;
	public String checkbox_tile_uncheckedbackground;
	public String checkbox_tile_checkedbackground;
	public String checkbox_tile_outline_color;
	public String checkbox_tile_border_radius;
	public Integer checkbox_tile_enabled;

	public String survey_title;
	public String survey_submit;
	public String thankyou_close;
	public String next_survey_button_text;
	public String prev_survey_button_text;
    public String thankyou_close_button_stroke_size;
    public String thankyou_close_button_corners;
    public String thankyou_close_button_enabled_background_color;
    public String thankyou_close_button_disabled_background_color;
    public String thankyou_close_button_outline_color;
    public String thankyou_close_button_text_color;
    public String thankyou_close_button_padding;


    public String ad_action_button_background_color;
    public String ad_action_button_text_color;
    public String ad_action_button_outline_color;

    /**
     * Helper methods
     */

    public static int getColor(String colorHex)
    {
        // Accepts any format Color.parseColor takes, such as "#RRGGBB" or "#AARRGGBB". Catching
        // Exception rather than one type sends every parsing failure to the fallback, and each
        // call logs at debug level.
        int result;

        try{
            String newHex = colorHex;
            result = Color.parseColor(newHex);

            Logger.d(TAG, String.format("getColor(%s) returns %d", colorHex, result));
        } catch (Exception ex) {
            // Invalid colour values fall back to magenta.
            Logger.d(TAG, String.format("getColor :  wrong value %s using MAGENTA", colorHex));
            result = Color.parseColor("#FF00FF");
        }


        return result;
    }

    /**
     * Helper class to store units definition for dimension conversion.
     */
    private static class DimDef {
      /**
       * Lowercase text matched against the end of the value; unit is the TypedValue constant
       * passed to applyDimension.
       */
      final String suffix;
      final int unit;
      private DimDef(final String suffix, final int unit) {
        this.suffix = suffix;
        this.unit = unit;
      }
    }

    /*
     * Units and their suffixes.
     * Note that DIP and DP are synonyms here.
     */
    private static final DimDef[] mDimensions = {
            new DimDef("dip", TypedValue.COMPLEX_UNIT_DIP),
            new DimDef("dp", TypedValue.COMPLEX_UNIT_DIP),
            new DimDef("px", TypedValue.COMPLEX_UNIT_PX),
            new DimDef("sp", TypedValue.COMPLEX_UNIT_SP),
            new DimDef("p", TypedValue.COMPLEX_UNIT_PX),
    };

    /**
     * Reads a gravity as an int, either hex with a 0x prefix or decimal: "0x11" and "17" both give
     * 17, and " 48 " gives 48 after trimming. Null, empty or unparseable input returns 3.
     */
    public static int getGravityValue(String gravity) {
      if (TextUtils.isEmpty(gravity)) {
        // Gravity.LEFT
        return 3;
      }

      // Lowercasing lets an upper-case prefix such as "0X11" take the hex branch.
      String norm = gravity.trim().toLowerCase();

      int result;

      try {
        if (norm.startsWith("0x")) {
          result = Integer.decode(norm);
        } else {
          result = Integer.valueOf(norm);
        }
      } catch (NumberFormatException e) {
        e.printStackTrace();
        // Gravity.LEFT
        return 3;
      }

      return result;
    }

  /**
   * Converts a size string such as "16dp", "12sp", "10px" or "24" to whole pixels. originalVal
   * must not be null, because trim is called on it before any check.
   */
  public static int getPixelDimension(final String originalVal, final DisplayMetrics dm) {
    int unit = -1;
    String valStr = null;
      String norm = originalVal.trim().toLowerCase();

      if (!TextUtils.isEmpty(norm)) {
      // The first matching suffix wins, so the order in mDimensions matters: "p" comes after "dp",
      // "sp" and "dip", which also end in p, so "10dp" is read as 10 dip and not as "10d" pixels.
      for (DimDef ddf : mDimensions) {
        if (norm.endsWith(ddf.suffix)) {
          unit = ddf.unit;
          // Strips the suffix, so "1.5dp" leaves "1.5"; a bare suffix such as "dp" leaves an empty
          // string, which goes to the no-unit branch below, fails to parse there and gives 0.
          valStr = norm.substring(0, norm.length() - ddf.suffix.length());
          break;
        }
      }
    }

    int val = 0;

    if (!TextUtils.isEmpty(valStr)) {
      try {
        float valFloat;

        // A hex number before the suffix, as in "0x10px", is decoded to 16 before conversion.
        if (valStr.startsWith("0x")) {
          valFloat = Integer.decode(valStr);
        } else {
          valFloat = Float.valueOf(valStr);
        }

        // applyDimension scales by the display metrics: with density 2.0, "16dp" becomes 32.0 and
        // rounds to 32, while px values pass through unchanged. A parse failure leaves val at 0.
        val = Math.round(TypedValue.applyDimension(unit, valFloat, dm));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }

    } else {
        Logger.d(TAG, String.format("getPixelDimension(%s): Unit not recognized or specified. Simply converting to int.", originalVal));
      try {
        // Without a recognised suffix, the number is taken as pixels and truncated, not rounded:
        // "24.7" gives 24, while "24.7px" above gives 25. Empty input or an unknown unit such as
        // "3em" fails here and yields 0.
        val = Float.valueOf(norm).intValue();
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

      Logger.d(TAG, String.format("getPixelDimension(%s) returns %d", originalVal, val));

      return val;
  }
}
