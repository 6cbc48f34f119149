/*
 * A seek bar that runs bottom to top. The parent class does all of its drawing and measuring in
 * horizontal terms: measure specs and sizes are swapped before they reach it, and the canvas is
 * rotated before it draws. Touches are turned into progress from the vertical position, optionally
 * passed through a caller's TouchProgressValidator, and then applied.
 */
package com.callator.mobile.sdk.fragments.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.callator.mobile.sdk.views.CallatorSeekBar;

/**
 * Vertical version of SeekBar
 */
public class VerticalSeekBar extends CallatorSeekBar {

    /**
     * Null means the raw touch progress is applied unchanged.
     */
    private TouchProgressValidator mTouchProgressValidator;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating a quarter turn counter-clockwise and shifting by the height maps the parent's
        // horizontal track onto the view's vertical extent.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures with swapped specs as if horizontal, and the result is swapped back
        // so the view reports its real width and height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent receives the swapped size, so its track length equals this view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag; interception is allowed
                // again on ACTION_UP.
                getParent().requestDisallowInterceptTouchEvent(true);
                setProgressOnTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressOnTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                setProgressOnTouch(event);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    private void setProgressOnTouch(MotionEvent event) {
        // The top maps to max and the bottom to 0. Example: max 100, height 400, y 100 gives 100 -
        // (100*100/400) = 100 - 25 = 75.
        int newProgress = getMax() - (int) (getMax() * event.getY() / getHeight());
        if (mTouchProgressValidator != null) {
            newProgress = mTouchProgressValidator.onTouchProgress(newProgress);
        }
        setProgress(newProgress);
        // Runs the size callback again with the current dimensions, which onSizeChanged swaps
        // before passing them to the parent.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    /**
     * Provide options to change seekbar progress on view touch
     * @param validator TouchProgressValidator
     */
    public void setTouchProgressValidator(TouchProgressValidator validator) {
        mTouchProgressValidator = validator;
    }

    /**
     * Receives the progress computed from the touch and returns the value that is actually set.
     */
    public interface TouchProgressValidator {

        int onTouchProgress(int progress);
    }
}
