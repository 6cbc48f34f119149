/*
 * Shows a single-image ad: initUi resolves the campaign's image file, then sets up the overlay,
 * the image view and, for ads whose hot key is "R", a star or smiley rating bar.
 * getImageFileInputStream opens that file for reading. After the ad is shown, afterShowAd hides
 * the footer for rating ads outside the gallery and configures the optional call-to-action button.
 * Once that button exists, only it counts as clickable and onTouch stops recording touch
 * coordinates. Subclasses can make a touch fire the click, at most once per setupImage call, by
 * overriding doClickFromTouch.
 */
package com.callator.mobile.sdk.fragments.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.callator.mobile.model.Ad;
import com.callator.mobile.sdk.model.survey.ui.SurveyTheme;
import com.callator.mobile.sdk.views.CallatorFaceRatingBar;
import com.callator.mobile.sdk.views.CallatorOnRatingBarInterface;
import com.callator.mobile.sdk.views.CallatorStarRatingBar;
import com.callator.mobile.service.AdDeliveryHelper;
import com.callator.mobile.utils.StringUtils;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Handles loading of image from disk plus assorted UI
 */
public class ImageAdFragment extends AbstractImageAdFragment 
									implements android.view.View.OnTouchListener, CallatorOnRatingBarInterface {
	
	private static final String LOG_TAG = ImageAdFragment.class.getName();

	/**
	 * Resource key of the ad image file
	 */
	public static final String IMAGE_FILE_KEY = "images_SINGLE";

	/**
	 * Rate type value for a star rating
	 */
	public static final String STAR = "STAR";
	
	/**
	 * Rate type value for a smiley rating
	 */
	public static final String SMILEY = "SMILEY";

	/**
	 * Assigned in initUi; when it is null or the file is missing, getImageFileInputStream throws
	 * instead of opening it.
	 */
	protected File mImageFile = null;
	
	/**
	 * One-shot guard so onTouch calls onClick at most once; setupImage resets it to false.
	 */
	private boolean clickHandled = false;
	
	/**
	 * Stays null unless the ad has button text; once set, image taps no longer count as clicks and
	 * onTouch records nothing.
	 */
	private Button actionButton;
	
	private Context appContext;

	/**
	 * Override this method to make onTouch() also perform the click
	 *
	 * @return whether onTouch() calls onClick()
	 */
	protected boolean doClickFromTouch() {
		// The default is false, so touches only record click coordinates and the view's own click
		// listener handles the tap.
		return false;
	}
	
	/**
	 * Set up the action button text, style and click listener
	 */
	private void setupActionButton(FragmentActivity activity, Ad ad) {

		final String actionButtonText = ad.getButtonText();

		// With empty button text the button is never looked up, so actionButton keeps whatever
		// value it had, null on first use.
		if (!StringUtils.isEmpty(actionButtonText) ) {
			actionButton = (Button)activity.findViewById(R.id.callator_ad_action_button);			
			actionButton.setText(actionButtonText);
			actionButton.setVisibility(View.VISIBLE);

			if(!StringUtils.isEmpty(ad.getCallToActionButtonColour())) {
				// The layout's button background must be a GradientDrawable for this cast; it is
				// recoloured and set back on the button.
				GradientDrawable myGrad = (GradientDrawable)actionButton.getBackground();
				myGrad.setColor(parseColor(ad.getCallToActionButtonColour()));
				actionButton.setBackgroundDrawable(myGrad);
			}
			if(!StringUtils.isEmpty(ad.getCallToActionButtonTextColour())) {
				actionButton.setTextColor(parseColor(ad.getCallToActionButtonTextColour()));
			}
			// Zero means either no size was given or getPixelDimension returned 0; in both cases
			// the layout's text size is kept.
			int textSizePixels = 0;
			if (ad.getCallToActionButtonTextSize() != null && !ad.getCallToActionButtonTextSize().isEmpty()) {
				textSizePixels = SurveyTheme.getPixelDimension(ad.getCallToActionButtonTextSize(), getResources().getDisplayMetrics());
			}

			if(textSizePixels != 0) {
				// The pixel value from getPixelDimension is passed as a pixel size, so it is not
				// scaled by density again.
				actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePixels);
			}
			if(!StringUtils.isEmpty(ad.getCallToActionButtonFontName())) {
				Typeface typeface = Typeface.create(ad.getCallToActionButtonFontName(), Typeface.NORMAL);
				actionButton.setTypeface(typeface);
			}
			// Taps go to this fragment's onClick listener, the same one the image uses.
			actionButton.setOnClickListener(this);
		}
	}

	/**
	 * Builds the "cattr" value as view class, width, height, touch x, touch y. For example, a
	 * 720x1280 ImageView touched at (100.4, 250.6) gives "ImageView,720,1280,100,251". Any null
	 * argument leaves the bundle untouched.
	 */
	protected void addClickPropertiesToTrackingEvent(View v, MotionEvent event, Bundle properties) {
		if (properties == null) { return; }
		if (v == null) { return; }
		if (event == null) { return; }

		int integerX = Math.round(event.getX());
		int integerY = Math.round(event.getY());

		String clickPropertySubValue = String.format(
				"%s,%d,%d,%d,%d",
				v.getClass().getSimpleName(),
				v.getWidth(),
				v.getHeight(),
				integerX,
				integerY
		);

		Logger.d(LOG_TAG, String.format("onTouch: cattr=%s", clickPropertySubValue));

		// onTouch calls this for every touch event, so the value from the latest event before the
		// click is the one kept.
		properties.putString("cattr", clickPropertySubValue);
	}

	@Override
	protected boolean isValidViewToClickOn(View v) {
		// image can be clicked on only if action button is not present
		return (actionButton == null) || (v == actionButton);
	}
	
	@Override
	protected boolean isOverlaySupported() {
		return true;
	}
	
	/**
	 * The base hook runs first; if the activity, context or ad is missing, the method returns and
	 * the action button is not configured.
	 */
	@Override
	protected void afterShowAd() {
		super.afterShowAd();
		
		FragmentActivity activity = getActivity();
		if (activity == null) { return; }
		if (adToShowContext == null) { return; }
		if (adToShowContext.getAd() == null) { return; }
		
		// A hot key of "R" marks a rating ad. setupRating makes the same check, but it reads mAd
		// instead of the ad in adToShowContext.
		final boolean isRatingAd = "R".equals(adToShowContext.getAd().getHotKey());
		final boolean isShownFromCallatorGalleryActivity = adToShowContext.isShownFromCallatorGalleryActivity();

		//Hide footer for rating ads not shown from Gallery.
		if(isRatingAd && !isShownFromCallatorGalleryActivity) {
			final View footer = activity.findViewById(R.id.callator_ad_view_footer);
			footer.setVisibility(View.GONE);
		}

		final Ad ad = adToShowContext.getAd();
		// actionButton is assigned only here, so until afterShowAd runs, taps on the image itself
		// still count as clicks.
		setupActionButton(activity, ad);
	}

	@Override
	protected FileInputStream getImageFileInputStream() throws FileNotFoundException {
		// The caller owns the returned stream and must close it.
		if (mImageFile == null || !mImageFile.exists()) {
			throw new FileNotFoundException("Can not open image file, invalid variable value");
		}
		return new FileInputStream(mImageFile);
	}

	/**
	 * Returns false except on the click path, so the touched view still gets its normal touch
	 * handling, including its click listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final Bundle properties = this.eventProperties;
		
		// With an action button present, or with no eventProperties bundle, the touch is neither
		// recorded nor turned into a click.
		if (actionButton != null || properties == null) return false;
		
		final int action = event.getAction();

		addClickPropertiesToTrackingEvent(v, event, properties);
		
		// When doClickFromTouch is true, the first touch event of any kind fires onClick and is
		// consumed. Later touches fall through until setupImage clears clickHandled.
		if (doClickFromTouch() && !clickHandled) {
			clickHandled = true;
			onClick(v);
			return true;
		}
		
		return false;
	}

	@Override
	public void setRating(float rating) {
		// Rating bar callbacks from either bar type arrive here and are forwarded to onSetRating.
		this.onSetRating(rating);		
	}
	
	@Override
	protected void initUi() {
		// getActivity must be non-null when initUi runs.
		appContext = getActivity().getApplicationContext();
		
		final AdDeliveryHelper helper = new AdDeliveryHelper(appContext);
		// The image is looked up by campaign id under the images_SINGLE key.
		mImageFile = helper.getResourceFileForKey(mAd.getCampaignId(), IMAGE_FILE_KEY);
		
		Logger.d(
			LOG_TAG,
			String.format(
				"mImageFile: %s, exists: %b",
				(mImageFile == null)? "null": mImageFile.toString(),
				(mImageFile != null) && mImageFile.exists()
			)
		);
		
		// The overlay is set up before the image and the rating layout.
		setupOverlayIfNeeded();
		setupImage();
		setupRating();
	}

	protected void setupImage() {
		Activity activity = getActivity();
		if (activity == null) { return; }
		
		// display image in ImageView widget
		ImageView imageView = (ImageView)activity.findViewById(R.id.callator_img_ad);
		
		// The image gets click and touch listeners only when ad clicks are enabled.
		if(mIsAdClickEnabled) {
			imageView.setOnClickListener(this);
			imageView.setOnTouchListener(this);
		}
		
		// If the bitmap cannot be opened, the view is still made visible, with no image set.
		image = openAdImage();
		if(image != null) {
			imageView.setImageBitmap(image);
		}
		imageView.setVisibility(View.VISIBLE);
		
		// The reset lets a subclass fire one more click after switching to the image, as
		// VideoAdFragment does after the video completes.
		clickHandled = false;
	}

	protected void setupRating() {
		Activity activity = getActivity();
		if (activity == null) { return; }
		
		final boolean isRatingAd = "R".equals(mAd.getHotKey());

		//Show rating layout only for rating ads.
		final View rateLayout = activity.findViewById(R.id.callator_rating_layout);
		rateLayout.setVisibility(isRatingAd ? View.VISIBLE : View.GONE);

		// The vendor logo follows a resource flag, whether or not this is a rating ad.
		boolean showRatingLogo = getResources().getBoolean(R.bool.callator_enable_rating_logo);
		final RelativeLayout ratingLogo = (RelativeLayout)activity.findViewById(R.id.callator_vendor_logo);
		ratingLogo.setVisibility(showRatingLogo ? View.VISIBLE : View.GONE);

		if (isRatingAd) {
			final CallatorFaceRatingBar faceRatingBar = (CallatorFaceRatingBar)activity.findViewById(R.id.callator_rating_face_ratingbar);
			final CallatorStarRatingBar starRatingBar = (CallatorStarRatingBar)activity.findViewById(R.id.callator_rating_star_ratingbar);

			// rateType must be non-null. It is matched case-insensitively; any value other than
			// STAR or SMILEY leaves both bars visible with no listener attached.
			String rateType = adToShowContext.getAd().getRateType();

			if(rateType.equalsIgnoreCase(SMILEY)) {
				// From the gallery the bar is shown read-only, so no rating can be submitted
				// there.
				if(mIsShownFromCallatorGalleryActivity) {
					//Disable click.
					faceRatingBar.setEnabled(false);
				} else {
					faceRatingBar.setOnRatingListener(this);
				}

				//Hide star rating bar
				starRatingBar.setVisibility(View.GONE);

			}

			if(rateType.equalsIgnoreCase(STAR)) {
				if(mIsShownFromCallatorGalleryActivity) {
					//Disable click.
					starRatingBar.setEnabled(false);
				} else {
					starRatingBar.setOnRatingListener(this);
				}

				//Hide face rating bar
				faceRatingBar.setVisibility(View.GONE);
			}
		}
	}

}
