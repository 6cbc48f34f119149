/*
 * Draws a seek bar with a sign bitmap above the thumb that shows the current progress plus a
 * minimum value read from the view's tag. onMeasure grows the measured height by the bitmap's
 * height. onDraw then places the bar below the bitmap and draws the progress drawable, the tinted
 * sign, its centered text and the thumb, in that order. setThemeStyles fills nullable style
 * fields, and setTextPaint and onDraw fall back to resource values for any field left null. Only
 * the theme and two-argument attribute constructors load the bitmap; with the other two,
 * labelBackground stays null and measuring and drawing are left to the superclass.
 */
package com.callator.mobile.sdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.callator.mobile.sdk.model.survey.ui.SurveyTheme;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

/**
 * Custom SeekBar for Survey that draws a value sign above the thumb.
 */
public class CallatorSeekBar extends AppCompatSeekBar {
    /** Log tag */
    private static final String TAG = "CallatorSeekBar";
    /** measured view width */
    int viewWidth;
    /** seekbar's height*/
    int barHeight;
    /** label's offset */
    int labelOffset;
    /** thumb x position */
    int thumbX;
    /** progress x position */
    float progressPosX;
    /** progress bar's draw-able */
    private Drawable progressDrawable;
    /** thumb draw-able */
    private Drawable thumbDrawable;
    /** bitmap for slider sign icon */
    private Bitmap labelBackground;
    /** bounds of the progress bar */
    private Rect barBounds;
    /** custom paint for sign text */
    private Paint labelTextPaint;
    /** bounds of the sign text */
    private Rect labelTextRect;
    /** label background position */
    private Point labelPos;
    /** Paint for Sign background label*/
    private Paint labelBackgroundPaint;

    private SurveyTheme mTheme;

    // Style values
    private Integer signTextColor;
    /**
     * Null until setThemeStyles receives a theme colour; onDraw then uses the resource colour
     * instead.
     */
    private Integer signBackgroundColor;
    private Integer signBackgroundBorderColor;
    /**
     * Text size in pixels, already converted with the display metrics in setThemeStyles.
     */
    private Integer signTextSize;
    private Integer signBorderSize;

    /**
     * Leaves labelBackground and the bound objects null, so the view behaves as a plain seek bar.
     */
    public CallatorSeekBar(Context context) {
        super(context);
    }

    /**
     * Stores the theme but applies none of its values; the sign style fields stay null until
     * setThemeStyles runs.
     */
    public CallatorSeekBar(Context context, SurveyTheme theme) {
        super(context);
        labelBackground = getBitmapFromVectorDrawable(getContext(), R.drawable.callator_ic_sign_slider);
        barBounds = new Rect();
        labelTextRect = new Rect();
        labelPos = new Point();
        mTheme = theme;
        labelBackgroundPaint = new Paint();
    }

    public CallatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CallatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelBackground = getBitmapFromVectorDrawable(getContext(), R.drawable.callator_ic_sign_slider);
        barBounds = new Rect();
        labelTextRect = new Rect();
        labelPos = new Point();
        labelBackgroundPaint = new Paint();
    }


    /**
     * Rasterizes the drawable at its intrinsic size into an ARGB_8888 bitmap. Below API 21 it is
     * wrapped and mutated first so the drawing uses its own state. Bitmap.createBitmap throws for
     * a width or height that is not positive.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, drawableId);
        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Bounds cover the whole canvas so the drawable fills the bitmap exactly.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Sets custom text style for slider sign label
     * @return TextPaint
     */
    private TextPaint setTextPaint() {
        // A new paint is built on every draw, picking theme values when set and resource values
        // otherwise.
        TextPaint paint = new TextPaint();
        paint.setColor(signTextColor != null ? signTextColor : getResources().getColor(R.color.callator_survey_slider_label_text_color));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTextSize(signTextSize !=null ? signTextSize : getResources().getDimensionPixelSize(R.dimen.callator_survey_slider_label_text_size));

        return paint;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (labelBackground != null) {
            int minValue;
            if (Build.VERSION.SDK_INT >= 17) {
                // Start and end padding, available from API 17, follow layout direction; the bar
                // spans the measured width minus both paddings.
                barBounds.left = getPaddingStart();
                barBounds.right = barBounds.left + viewWidth - getPaddingEnd() - getPaddingStart();
            } else {
                barBounds.left = getPaddingLeft();
                barBounds.right = barBounds.left + viewWidth - getPaddingRight() - getPaddingLeft();
            }

            // The bar sits below the sign: its top is the bitmap height plus top padding.
            // barHeight is the height the superclass measured before the bitmap height was added.
            barBounds.top = labelBackground.getHeight() + getPaddingTop();
            barBounds.bottom = barBounds.top + barHeight - getPaddingBottom() - getPaddingTop();
            // Maps progress linearly onto the bar, e.g. progress 30 of max 100 on a 200 px bar
            // starting at 16 gives 0.3 * 200 + 16 = 76.
            progressPosX = (float) getProgress() / (float) getMax() * (float) barBounds.width() + (float) barBounds.left;

            // Subtracting half the bitmap width centers the sign on progressPosX, e.g. a 40 px
            // sign at 76 starts at x = 56.
            labelOffset = labelBackground.getWidth() / 2;
            labelPos.x = (int) progressPosX - labelOffset;
            labelPos.y = getPaddingTop();

            progressDrawable = this.getProgressDrawable();
            progressDrawable.setBounds(barBounds.left, barBounds.top, barBounds.right, barBounds.bottom);
            progressDrawable.draw(canvas);

            try {
                // The tag must be an Integer for the cast to unbox; a null or other-typed tag
                // throws, and the minimum then defaults to 0.
                minValue = (int) getTag();
            } catch (Exception e) {
                minValue = 0;
                Logger.d(TAG, "Wrong parsing value for minimum slider value: " + getTag());
            }

            // The shown value is offset by the minimum, e.g. tag 1 and progress 4 show "5".
            final String sliderCustomLabelValue = Integer.toString(getProgress() + minValue);
            labelTextPaint = setTextPaint();
            labelTextPaint.getTextBounds(sliderCustomLabelValue, 0, sliderCustomLabelValue.length(), labelTextRect);

            // SRC_IN keeps the bitmap's alpha shape and replaces its colour with the sign colour.
            labelBackgroundPaint.setColorFilter(new PorterDuffColorFilter(signBackgroundColor != null
                    ? signBackgroundColor : getResources().getColor(R.color.callator_slider_sign_background_color), PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(labelBackground, labelPos.x, labelPos.y, labelBackgroundPaint);
            // x centers the measured text horizontally inside the sign; y puts the text baseline
            // at the sign's vertical middle, so the glyphs sit in its upper half.
            canvas.drawText(sliderCustomLabelValue,
                    labelPos.x + labelBackground.getWidth() / 2 - labelTextRect.width() / 2,
                    labelPos.y + labelBackground.getHeight() / 2,
                    labelTextPaint);

            // getThumb exists only from API 16, so on older levels no thumb is drawn.
            thumbX = (int) progressPosX - getThumbOffset();
            if (Build.VERSION.SDK_INT >= 16) {
                thumbDrawable = getThumb();
                thumbDrawable.setBounds(thumbX, barBounds.top, thumbX + thumbDrawable.getIntrinsicWidth(), barBounds.top + thumbDrawable.getIntrinsicHeight());
                thumbDrawable.draw(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass must measure first so the measured width and height read below are valid;
        // onDraw depends on the viewWidth and barHeight stored here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (labelBackground != null) {
            viewWidth = getMeasuredWidth();
            barHeight = getMeasuredHeight();
            setMeasuredDimension(viewWidth, barHeight + labelBackground.getHeight());
        }
    }

    /**
     * Sets new custom style colors for slider sign label
     * @param theme SurveyTheme
     */
    public void setThemeStyles(final SurveyTheme theme) {
        // Each style field is overwritten only when the theme supplies a value, and a null theme
        // keeps all earlier values; invalidate redraws with the result.
        mTheme = theme;
        if (mTheme != null) {
            if (mTheme.slider_sign_text_color != null) {
                signTextColor = SurveyTheme.getColor(theme.slider_sign_text_color);
            }
            if (mTheme.slider_sign_background_color != null) {
                signBackgroundColor = SurveyTheme.getColor(theme.slider_sign_background_color);
            }
            if (mTheme.slider_sign_border_color != null) {
                signBackgroundBorderColor = SurveyTheme.getColor(theme.slider_sign_border_color);
            }
            if (mTheme.slider_sign_text_size != null) {
                signTextSize = SurveyTheme.getPixelDimension(theme.slider_sign_text_size, getResources().getDisplayMetrics());
            }
            if (mTheme.slider_sign_border_size != null) {
                signBorderSize = SurveyTheme.getPixelDimension(theme.slider_sign_border_size, getResources().getDisplayMetrics());
            }
        }
        invalidate();
    }
}
