package com.callator.mobile.sdk.fragments.survey;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/** Shows text in the given font. */
public class FontSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public FontSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measuring with the same font keeps line widths and heights in step with the drawn text.
        paint.setTypeface(typeface);
    }
}
