package com.callator.mobile.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.callator.mobile.model.Ad;
import com.callator.mobile.sdk.dao.CommonSettingsDao;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.fragments.FullScreenFragment;
import com.callator.mobile.sdk.fragments.FullScreenFragmentListener;
import com.callator.mobile.sdk.fragments.ad.AbstractAdFragment;
import com.callator.mobile.sdk.fragments.ad.ImageAdFragment;
import com.callator.mobile.sdk.fragments.ad.ShowAdContext;
import com.callator.mobile.sdk.fragments.ad.VideoAdFragment;
import com.callator.mobile.sdk.fragments.ad.WebViewFragment;
import com.callator.mobile.sdk.service.ad.AdTriggerContext;
import com.callator.mobile.service.AdDeliveryHelper;
import com.callator.mobile.service.AdLogService;
import com.callator.mobile.service.AdService;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

/**
 *         Activity which is used to show ad(s) from the Callator gallery. 
 *         
 *         Supports swipe to the side gesture (swipe to next ad),
 *         with animation of 'pushing' the old fragment from the stack.
 *         
 */

public class SavedAdActivity extends AbstractFragmentActivity
		implements GestureDetector.OnGestureListener, FullScreenFragmentListener {

	private static final String logTag = SavedAdActivity.class.getName();
	
	public static final String EXTRA_AD_POSITION = "ad_position";
	public static final String EXTRA_AD_IDS = "ad_ids";
	
	private static final long adSwitchDelayMs = 500;

	protected AdService adService;
	
	protected AdLogService adLogService;	
	
	protected CommonSettingsDao settingsDao;		
	
	private int currentAdPosition;
	private long[] adIds;

	private GestureDetector gestureDetector;
	
	private Handler handler;
	
	private int touchSlop;
	private int minFlingVelocity;
	
	private AdDeliveryHelper deliveryHelper;
	
	protected AbstractAdFragment adFragment = null;
	
	
	
	private void showAdInFragment(ShowAdContext context) {
		adFragment = (AbstractAdFragment) currentFragment;
		adFragment.showAd(context);
	}	

	/**
	 * Shows full screen activity with ads gallery.
	 * @param position selected ad position in array adIds
	 * @param adIds array of ids of ads to show in gallery
	 */
	public static final void showAdFromGallery(Context context
			, int position
			, long[] adIds) {
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_AD_POSITION, position);
		bundle.putLongArray(EXTRA_AD_IDS, adIds);
		AbstractFragmentActivity.show(context, SavedAdActivity.class, null
				, bundle);
	}	
	
	
	@Override
	protected void afterViews() {
		adService = new AdService(this);
		adLogService = new AdLogService(this);
		settingsDao = new CommonSettingsDao(this);
		deliveryHelper = new AdDeliveryHelper(getApplicationContext());
		handler = new Handler();
		
		final ViewConfiguration vc = ViewConfiguration.get(this);
		touchSlop = vc.getScaledPagingTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		gestureDetector = new GestureDetector(this);
		
		// -1 is the fallback when the extra is missing; buildShowAdContext rejects it with an
		// IllegalArgumentException.
		currentAdPosition = getIntent().getIntExtra(EXTRA_AD_POSITION, -1);
		adIds = getIntent().getLongArrayExtra(EXTRA_AD_IDS);
		
		showInitialAd(currentAdPosition, adIds);
	}

	@Override
	protected String getInitFragmentClassName() {
		// The fragment class depends on the ad's category, so the ad has to be looked up from the
		// intent extras before the first fragment is created.
		final Bundle extras = getIntent().getExtras();
		final ShowAdContext context = buildShowAdContext(
				extras.getInt(EXTRA_AD_POSITION),
				extras.getLongArray(EXTRA_AD_IDS));
		return getFragmentClass(context.getAd()).getName();
	}	

	
	@Override
	public void onBackPressed() {
		finish();
	}


	@Override
	public void onCloseMeRequest() {
		
	}


	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}


	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
		// Horizontal distance between where the fling started and ended; only a move wider than
		// the paging touch slop counts as a swipe.
		final float deltaX = Math.abs(event1.getX() - event2.getX());
		final boolean notLowVelocity = deltaX > touchSlop;
		final boolean notLowVelocityX = Math.abs(velocityX) > minFlingVelocity;

		// Both the distance and the horizontal speed must pass their thresholds; otherwise the
		// fling is handled as a tap on the ad.
		if (notLowVelocity && notLowVelocityX) { // it is not a tap
			if (velocityX > 0) {
				// Positions wrap around: with 3 ads, a swipe right from position 0 goes to 2, and
				// a swipe left from position 2 goes back to 0.
				if (currentAdPosition == 0) {
					currentAdPosition = adIds.length - 1;
				} else {
					--currentAdPosition;
				}
				Logger.log(logTag, "Move to prev ad");
			} else if (velocityX < 0) {
				if (currentAdPosition == adIds.length - 1) {
					currentAdPosition = 0;
				} else {
					++currentAdPosition;
				}
				Logger.log(logTag, "Move to next ad");
			}
		
			// A negative X velocity is a swipe to the left, so the new ad enters from the right.
			// At exactly zero velocity the position stays the same, but the current ad is shown
			// again with the right-swipe animation.
			swipeToAd(currentAdPosition,
					adIds,
					velocityX < 0);
		} else {
			// it equals click on ad
			onSingleTapUp(event2);
		}
		
		return true;
	}


	@Override
	public void onLongPress(MotionEvent arg0) {
	}


	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}


	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		registerMainReceiver();
		return true;
	}

	
	@Override
	protected void onStop() {
		// The activity finishes as soon as it is no longer visible, so the gallery is never
		// resumed from the back stack.
		super.onStop();
		finish();
	}	

	@Override
	public void onShowPress(MotionEvent arg0) {
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	
	
	/**
	 * Forwards the tap to the current ad fragment, if there is one.
	 */
	private void registerMainReceiver() {
		if (adFragment != null) {
			adFragment.onClick(null);
		}
	}
		
	
	/* ============ Show ads methods ============ */
	
	/**
	 * Builds {@link ShowAdContext} object to show ad in the {@link AbstractAdFragment}
	 * Note: 'delete' button enabled, opt-out button disabled, T&amp;Cs hidden, ad click disabled. This mode
	 * is used for ads, shown from Saved ads gallery. 
	 */
	private ShowAdContext buildShowAdContext(int adPosition, long[] adIds) {
		// Only negative positions are checked here. A position past the end of adIds fails on the
		// array access below.
		if (adPosition < 0) {
			throw new IllegalArgumentException("Illegal (negative) ad position");
		}
		
		final long adId = adIds[adPosition];
		final Ad ad = adService.getAdByCampaignId(adId);
		final ShowAdContext context = new ShowAdContext(ad, AdTriggerContext.valueOfShowAdAfterGalleryEvent(null));
		context.setShowDeleteButton(true);
		context.setEnableOptoutButton(false);
		context.setShowTCs(false);
		context.setEnableAdClick(false);
		context.setShownFromCallatorGalleryActivity(true);
		return context;
	}
	
	/**
	 * Shows first ad in the activity (called from afterViews method)
	 */
	private void showInitialAd(int adPosition, long[] adIds) {
		try {
			// The counter is incremented on every ad shown, and the hint toast appears only while
			// it is below 5. If the settings cannot be read or written, the hint is skipped and
			// the ad is still shown.
			final int offerCount = settingsDao.incrementAndGetSwipeToSeeNextOffer();
			if (offerCount < 5) {
				Toast.makeText(this, getString(R.string.callator_swipe_to_see_next_offer), Toast.LENGTH_SHORT).show();
			}
		} catch (SettingsException se) {}		
		
		showInitFragment();
		// The fragment reference must be taken after showInitFragment, because currentFragment is
		// only set once that call has run.
		adFragment = (AbstractAdFragment) currentFragment;
		final ShowAdContext context = buildShowAdContext(adPosition, adIds);
		adFragment.showAd(context);
	}

	/**
	 * Swipe gesture to next ad. Replaces fragment from the stack with a new one,
	 * with animation 'push' of old fragment.
	 */
	private void swipeToAd(int adPosition, long[] adIds, boolean swipeLeft) {

		try {
			final int offerCount = settingsDao.incrementAndGetSwipeToSeeNextOffer();
			if (offerCount < 5) {
				Toast.makeText(this, getString(R.string.callator_swipe_to_see_next_offer), Toast.LENGTH_SHORT).show();
			}
		} catch (SettingsException se) {}		
		
		final ShowAdContext context = buildShowAdContext(adPosition, adIds);
		final Class<? extends FullScreenFragment> fragmentClass = getFragmentClass(context.getAd());
		
		int in = swipeLeft ? R.anim.callator_swipe_to_left_enter : R.anim.callator_swipe_to_right_enter;
		int out = swipeLeft ? R.anim.callator_swipe_to_left_exit : R.anim.callator_swipe_to_right_exit;
		
		showFragment(fragmentClass.getName(), getIntent().getExtras(), in, out);
		// Video and web view ads are given the ad only after adSwitchDelayMs, once the swipe
		// animation has finished. Image ads get it straight away.
		if (fragmentClass.equals(VideoAdFragment.class)
				|| fragmentClass.equals(WebViewFragment.class)) {
			showAdDelayed(context);
		} else {
			showAdInFragment(context);
		}
	}
	
	/**
	 * Shows ad in a delayed manner (after horizontal gesture has finished its animation).
	 */
	private void showAdDelayed(final ShowAdContext context) {
		// remove previous callbacks
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showAdInFragment(context);
			}
		}, adSwitchDelayMs);
	}
		
	/**
	 * Default method to return correct fragment based on ad content delivery type
	 */
	private Class<? extends FullScreenFragment> getFragmentClass(Ad ad) {
		final AdDeliveryHelper.AdCategory category = deliveryHelper.getAdCategory(ad);
		final Class<? extends FullScreenFragment> fragmentClass;
		// Any category other than VIDEO or WEBVIEW falls back to the image fragment.
		switch (category) {
		case VIDEO:
			fragmentClass = VideoAdFragment.class;
			break;
		case WEBVIEW:
			fragmentClass = WebViewFragment.class;
			break;
		default:
			// images by default
			fragmentClass = ImageAdFragment.class;
			break;
		}
		return fragmentClass;
	} 	
}
