/*
 * Feeds a fixed array of prebuilt survey page views to a ViewPager. Each page view serves as its
 * own key object. It is attached when the pager asks for it and detached when paged away, but
 * stays in the array for reuse. Saving and restoring state and navigation updates are delegated to
 * SurveyUiHelper.
 */
package com.callator.mobile.sdk.fragments.survey;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

class SurveyPagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final ViewGroup[] mPages;
    private final SurveyUiHelper mSurveyUiHelper;

    public SurveyPagerAdapter(Context context, ViewGroup[] pages,
            SurveyUiHelper surveyUiHelper) {
        mContext = context;
        mPages = pages;
        mSurveyUiHelper = surveyUiHelper;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager viewPager = (ViewPager) container;
        ViewGroup view = (ViewGroup) object;
        // The page is only detached; it stays in mPages and instantiateItem attaches it again
        // later.
        viewPager.removeView(view);
    }

    @Override
    public int getCount() {
        return mPages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, and addView throws if the page is still attached
        // elsewhere, so it is detached from any previous container first.
        ViewGroup page = mPages[position];
        // make sure the view is not in any other container
        ViewParent parent = page.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup parentViewGroup = (ViewGroup) parent;
            parentViewGroup.removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page itself, so an identity comparison is
        // enough.
        return (object instanceof View && view == (View) object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        mSurveyUiHelper.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        return mSurveyUiHelper.saveState();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        super.setPrimaryItem(container, position, object);
        // Runs on each primary-page change so the helper can update navigation for the page now
        // shown.
        mSurveyUiHelper.updateNavigation();
    }

}
