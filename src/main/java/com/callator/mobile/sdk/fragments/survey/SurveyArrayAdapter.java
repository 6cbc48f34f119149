package com.callator.mobile.sdk.fragments.survey;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.callator.mobile.sdk.model.survey.ui.SurveyTheme;
import com.callator.sdk.R;

import java.util.List;

public class SurveyArrayAdapter <T> extends ArrayAdapter<T> {

    private SurveyTheme mSurveyTheme;     // Current theme values
    private DisplayMetrics mDisplayMetrics;

    public SurveyArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    public SurveyArrayAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public SurveyArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }

    public SurveyArrayAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public SurveyArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public SurveyArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * Styles the popup rows from the theme and returns the base adapter's view. The row background
     * is assumed to be a GradientDrawable so that fill and stroke can be changed.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Get the first text view (id is 'android.R.id.text1') and override text size
        final View superView = super.getDropDownView(position, convertView, parent);
        final View view = superView == null ? null : superView.findViewById(android.R.id.text1);

        // Get the layout for border and border radius
        GradientDrawable d = (GradientDrawable) superView.getBackground();
        if (mSurveyTheme != null) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                if (mSurveyTheme.dropdown_item_text_size != null) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            SurveyTheme.getPixelDimension(mSurveyTheme.dropdown_item_text_size, mDisplayMetrics));
                }
                if (mSurveyTheme.dropdown_item_text_color != null) {
                    textView.setTextColor(SurveyTheme.getColor(mSurveyTheme.dropdown_item_text_color));
                }
            }
            // Fills the row with dropdown_background when it is set.
            if (mSurveyTheme.dropdown_background != null) {
                d.setColor(SurveyTheme.getColor(mSurveyTheme.dropdown_background));
            }

            // set the outline
            if (mSurveyTheme.dropdown_outline != null) {
                // The outline is always a 0.5dp stroke converted to pixels for the current
                // density; only its color comes from the theme.
                int width = SurveyTheme.getPixelDimension("0.5dp", mDisplayMetrics);

                d.setStroke(width, SurveyTheme.getColor(mSurveyTheme.dropdown_outline));
            }
        }

        return superView;
    }

    /**
     * Styles the collapsed spinner view. Text size follows dropdown_text_size, while the text and
     * arrow colors are applied only when question_text_color is set.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the first text view (id is 'android.R.id.text1') and override text size
        final View superView = super.getView(position, convertView, parent);
        final View view = superView == null ? null : superView.findViewById(android.R.id.text1);
        final TextView arrowTextView = superView == null ? null : (TextView) superView.findViewById(R.id.callator_dropdown_arrow);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;

            // Apply styles
            if (mSurveyTheme != null) {
                if (mSurveyTheme.dropdown_text_size != null) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            SurveyTheme.getPixelDimension(mSurveyTheme.dropdown_text_size, mDisplayMetrics));
                }
                if (mSurveyTheme.question_text_color != null) {
                    textView.setTextColor(SurveyTheme.getColor(mSurveyTheme.dropdown_item_text_color));
                    // The arrow view is looked up by the callator_dropdown_arrow id, so the row
                    // layout is expected to contain it whenever text color is applied.
                    arrowTextView.setTextColor(SurveyTheme.getColor(mSurveyTheme.dropdown_outline));
                }
            }
        }

        return superView;
    }

    /**
     * Sets the style to use for questions of this type
     *
     * @param theme The theme style to use
     */
    public void setSurveyTheme(SurveyTheme theme, DisplayMetrics displayMetrics) {
        mSurveyTheme = theme;
        mDisplayMetrics = displayMetrics;
    }
}
