package com.callator.mobile.sdk.fragments.survey;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** The pages of a survey; the user moves between them with its buttons, not by swiping. */
public class SurveyViewPager extends ViewPager {

    public SurveyViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting lets touches reach the page's own controls.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dropping the pager's drag handling means a swipe never changes the page.
        return false;
    }
}
