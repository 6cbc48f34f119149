/*
 * Shows a thank-you screen. Its background image comes from the local file path in
 * EXTRA_IMAGE_FILE, and its action bar and close button follow the optional serialized SurveyTheme
 * in EXTRA_THEME. afterViews reads the theme before applyTheme, because each styling step depends
 * on it, and then posts a finish after a delay. The close button, the timer and pausing each end
 * the activity.
 */
package com.callator.mobile.sdk.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.callator.mobile.sdk.fragments.survey.SurveyActionBarHelper;
import com.callator.mobile.sdk.model.survey.ui.SurveyTheme;
import com.callator.sdk.R;

import java.io.File;

/**
 *	Thank you screen with a themed close button; closes itself after a delay.
 */
public class ThankYouActivity extends AbstractActivity {

	public static final String EXTRA_IMAGE_FILE = "image_file";

	public static final String EXTRA_THEME = "theme";

	/**
	 * Delay in milliseconds before the posted runnable finishes the activity; 5000 ms is five
	 * seconds.
	 */
	private static final int closeDelayMs = 5000;

	/**
	 * Stays null when the intent has no EXTRA_THEME, and styleCloseButton then keeps the layout's
	 * default button look.
	 */
	private SurveyTheme theme = null;
	
	@Override
	protected void afterViews() {
		final Intent i = getIntent();
		
		if(i.hasExtra(EXTRA_THEME)) {
			theme = (SurveyTheme) i.getSerializableExtra(EXTRA_THEME);
		}
		
		applyTheme();
		
		scheduleAutoClose();
	}
	
	private void scheduleAutoClose() {
		// The Handler is tied to the looper of the thread that runs afterViews. The runnable is
		// never removed in this class, so it still fires after an earlier close.
		final Handler h = new Handler();
		
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, closeDelayMs);
	}
	
	private void applyTheme() {
		SurveyActionBarHelper.setupActionBar(this, theme);
		loadBackgroundImage();
		styleCloseButton();
	}
	
	private void styleCloseButton() {
		final Button close = (Button) findViewById(R.id.callator_survey_button_thankyou_close);
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (theme != null) {
			// The button background must be a StateListDrawable whose first two children are
			// GradientDrawables, otherwise these casts throw ClassCastException. Child 0 is styled
			// as the disabled state and child 1 as the enabled state, so their order in the
			// drawable resource matters.
			final StateListDrawable sld = (StateListDrawable) close.getBackground();
			final DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) sld.getConstantState();
			final Drawable dd[] = dcs.getChildren();
			
			// style the Close button
			final GradientDrawable btnDisabled = (GradientDrawable) dd[0];
			final GradientDrawable btnEnabled = (GradientDrawable) dd[1];
			
			if (theme.thankyou_close != null) {
				close.setText(theme.thankyou_close);
			}
			
			if (theme.thankyou_close_button_padding != null) {
				// The theme dimension is converted to pixels with the display metrics, and the
				// same value pads all four sides.
				final int pad = SurveyTheme.getPixelDimension(theme.thankyou_close_button_padding, getResources().getDisplayMetrics());
				close.setPadding(pad, pad, pad, pad);
			}
			
			if (theme.thankyou_close_button_text_color != null) {
				close.setTextColor(SurveyTheme.getColor(theme.thankyou_close_button_text_color));
			}
			
			if (theme.thankyou_close_button_enabled_background_color != null) {
				btnEnabled.setColor(SurveyTheme.getColor(theme.thankyou_close_button_enabled_background_color));
			}
			
			if (theme.thankyou_close_button_disabled_background_color != null) {
				btnDisabled.setColor(SurveyTheme.getColor(theme.thankyou_close_button_disabled_background_color));
			}
			
			if (theme.thankyou_close_button_corners != null) {
				final float corner = SurveyTheme.getPixelDimension(theme.thankyou_close_button_corners, getResources().getDisplayMetrics());
				btnEnabled.setCornerRadius(corner);
				btnDisabled.setCornerRadius(corner);
			}
			
			// A stroke is applied only when both the color and the width are set, and both states
			// get the same outline.
			if (theme.thankyou_close_button_outline_color != null && theme.thankyou_close_button_stroke_size != null) {
				final int outlineWidth = SurveyTheme.getPixelDimension(theme.thankyou_close_button_stroke_size, getResources().getDisplayMetrics());
				btnEnabled.setStroke(outlineWidth, SurveyTheme.getColor(theme.thankyou_close_button_outline_color));
				btnDisabled.setStroke(outlineWidth, SurveyTheme.getColor(theme.thankyou_close_button_outline_color));
			}
			
		}		
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.callator_activity_thankyou;
	}
	
	private void loadBackgroundImage() {
		String localFile = getIntent().getStringExtra(EXTRA_IMAGE_FILE);
		final ImageView img = (ImageView) findViewById(R.id.callator_img_thankyou_background);
		// new File throws NullPointerException when EXTRA_IMAGE_FILE is absent, so every caller
		// must pass it.
		final File f = new File(localFile);
		final Uri imgUri = Uri.fromFile(f);
		img.setImageURI(imgUri);
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing, for example by leaving the screen, ends the activity unless it is already
        // finishing, so it is never resumed.
        if (!ThankYouActivity.this.isFinishing()) {
            finish();
        }
    }

}
