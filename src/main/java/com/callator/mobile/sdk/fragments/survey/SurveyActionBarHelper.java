/*
 * Builds the survey screen's action bar from resource defaults and optional SurveyTheme values.
 * setupActionBar reads on/off switches from R.bool resources and lets each non-null theme integer
 * override them, where a value above zero means on. It then either hides the action bar or
 * inflates callator_survey_header as a custom view with logo, title, alignment, colors and a
 * dismiss button. The logo is the app's launcher icon and the title can fall back to the
 * application label. initDismissButton runs last, once the custom view is attached.
 */
package com.callator.mobile.sdk.fragments.survey;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;

import com.callator.mobile.sdk.model.survey.ui.SurveyTheme;
import com.callator.mobile.sdk.utils.ManifestMetaDataReader;
import com.callator.mobile.sdk.utils.PackageManagerHelper;
import com.callator.mobile.sdk.utils.PackageManagerHelper.ApplicationInfoNotAvailableException;
import com.callator.mobile.utils.StringUtils;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

/**
 * Configure the survey action bar UI within a survey
 */
public class SurveyActionBarHelper {

	/**
	 * Get the resource ID of the icon used to launch the activity
	 * 
	 * @return resource ID of the launcher icon
	 * @throws ApplicationInfoNotAvailableException
	 */
	private static int getLauncherIconResId() throws ApplicationInfoNotAvailableException {
		// Returns the icon field of the host application's ApplicationInfo. If that info is
		// unavailable, the exception reaches setupActionBar, which hides the logo.
		return PackageManagerHelper.getApplicationInfo().icon;
	}

	/**
	 * The close button stays visible and clickable only when a listener exists and showCloseButton
	 * is true. Every other combination sets it to GONE.
	 */
	private static void initDismissButton(final SurveyUiListener listner, boolean showCloseButton, ViewGroup header) {
		ImageButton cancelButton = (AppCompatImageButton) header.findViewById(R.id.callator_cancel_survey);
		if (header == null) {
			return;
		}
		if (listner != null) {
			if (showCloseButton) {
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listner.onDismissSurvey();
					}
				});
			} else {
				cancelButton.setVisibility(View.GONE);
			}
		} else {
			cancelButton.setVisibility(View.GONE);
		}
	}

	public static void setupActionBar(AppCompatActivity activity, SurveyTheme theme) {
		// With no listener, initDismissButton hides the dismiss button whatever the theme says.
		setupActionBar(activity, theme, null);
	}
	/**
	 * Configure the action bar for the provide activity
	 * @param activity
	 * @param theme
	 */
	public static void setupActionBar(AppCompatActivity activity, SurveyTheme theme, SurveyUiListener listener) {
		// The action bar is used later without a check, so the activity must provide a support
		// action bar.
		ActionBar actionBar = activity.getSupportActionBar();
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		// These metrics are used below to convert theme font sizes into pixels.
		display.getMetrics(metrics);
		boolean themePresent = theme != null ? true : false;
		boolean header = activity.getResources().getBoolean(R.bool.callator_enable_survey_header);
		if (themePresent) {
			if (theme.enable_survey_header != null) {
				// Example: enable_survey_header 0 or -1 hides the header and 1 shows it. A null
				// value keeps the resource default.
				header = theme.enable_survey_header > 0;
			}
		}

		// Read outside the header branch, but it only matters when the header is shown.
		boolean xbutton = activity.getResources().getBoolean(R.bool.callator_enable_survey_x_button_enabled);

		// if false then do not show header
		if (header) {
			// collect the various switches
			boolean logo = activity.getResources().getBoolean(R.bool.callator_enable_survey_logo);
			boolean title = activity.getResources().getBoolean(R.bool.callator_enable_survey_title);
			boolean customerTitle = activity.getResources().getBoolean(R.bool.callator_enable_survey_customer_title);

			if (themePresent) {
				if (theme.enable_survey_logo != null) {
					logo = theme.enable_survey_logo > 0;
				}

				if (theme.enable_survey_title != null) {
					title = theme.enable_survey_title > 0;
				}
				if(theme.enable_survey_x_button != null){
					xbutton = theme.enable_survey_x_button > 0;
				}
				// The OR means a non-empty theme survey_title can switch the customer title on but
				// never off.
				customerTitle = customerTitle | !StringUtils.isEmpty(theme.survey_title);
			}

			// get the header view and layout parameters
			final ViewGroup customView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.callator_survey_header,
					null);
			
			// set the header alignment if provided
			if (themePresent) {
				if (theme.survey_header_alignment != null) {
					// Alignment is applied only when the header root is a FrameLayout. The new
					// params copy the old ones and then set gravity from getGravityValue.
					View v = customView.findViewById(R.id.callator_survey_header_alignable);
					if (v != null) {
						if (customView instanceof FrameLayout) {
							FrameLayout.LayoutParams fl_params = new FrameLayout.LayoutParams(v.getLayoutParams());
							fl_params.gravity = SurveyTheme.getGravityValue(theme.survey_header_alignment);
							v.setLayoutParams(fl_params);
						}
					}
				}
			}

			customView.getChildCount();

			// The custom view fills the whole action bar, with left gravity.
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT);

			ImageView logoView = (ImageView) customView.findViewById(R.id.callator_survey_act_logo);
			TextView titleView = (TextView) customView.findViewById(R.id.callator_survey_act_title);

			if (logoView != null) {
				if (logo) {
					// load the launcher icon programmatically
					try {
						// If the application info cannot be read, the logo is hidden instead of
						// being left blank.
						logoView.setImageResource(getLauncherIconResId());

					} catch (ApplicationInfoNotAvailableException e1) {
						Logger.log(e1);
						logoView.setVisibility(View.GONE);
					}
				} else {
					logoView.setVisibility(View.GONE);
				}
			}

			if (titleView != null) {
				if (title) {
					// use overridden or default title if not available
					String titleString = activity.getResources().getString(R.string.callator_survey_title);
					if (themePresent) {
						if (theme.survey_title != null) {
							titleString = theme.survey_title;
						}
						if (theme.survey_header_title_font_color != null) {
							titleView
									.setTextColor(SurveyTheme.getColor(theme.survey_header_title_font_color));
						}
					}
					// Example: when customerTitle is false, titleString becomes null and is
					// replaced by the application label. An empty theme title falls back the same
					// way.
					titleString = customerTitle ? titleString : null;
					if (TextUtils.isEmpty(titleString)) {
						ManifestMetaDataReader metaDataReader = new ManifestMetaDataReader();
						try {
							titleString = metaDataReader.getApplicationLabel();
						} catch (ApplicationInfoNotAvailableException e) {
							Logger.log(e);
							// An empty title is shown if the application label cannot be read.
							titleString = "";
						}
					}

					titleView.setText(SurveyUiHelper.getSpannedText(titleString, true));
					if (themePresent) {
						if (theme.survey_header_title_font_size != null) {
							// COMPLEX_UNIT_PX is used because getPixelDimension already returns
							// pixels; SP would scale the size a second time.
							titleView
									.setTextSize(
											TypedValue.COMPLEX_UNIT_PX,
											SurveyTheme.getPixelDimension(
													theme.survey_header_title_font_size, metrics));
						}
					}
				} else {
					titleView.setVisibility(View.GONE);
				}
			}

			// position the header view on the left of the action bar
			actionBar.setDisplayShowHomeEnabled(false);
			// The built-in home icon and title are switched off so only the custom header shows.
			// Custom display must be enabled, or setCustomView has no visible effect.
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setCustomView(customView, params);
			actionBar.setDisplayShowCustomEnabled(true);
			
			if(themePresent){
				if (theme.survey_header_background_color != null) {
					actionBar.setBackgroundDrawable(new ColorDrawable(SurveyTheme.getColor(theme.survey_header_background_color)));
				}
			}

			// With AppCompat the custom view sits in a Toolbar. Clearing its insets and padding
			// lets the header span the full width.
			ViewParent parent = actionBar.getCustomView().getParent();
			if (parent instanceof Toolbar) {
				Toolbar toolbar = (Toolbar) parent;
				toolbar.setContentInsetsAbsolute(0, 0);
				toolbar.setPadding(0, 0, 0, 0);
			}
			
			// This runs after setCustomView, so it operates on the header that is now attached.
			initDismissButton(listener,xbutton,customView);
		} else {
			// do not show header at all with no title or logo
			actionBar.hide();
		}
	}

}
