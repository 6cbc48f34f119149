/*
 * A five-star rating control built from an inflated layout whose toggle buttons all report clicks
 * to this view. A click checks every star up to and including the clicked one and unchecks the
 * rest. It then turns the clicked index into a 1-based rating, passes it to the listener and shows
 * a matching label. Theme methods tint the checked and unchecked states of each star's state-list
 * background and style the label text. The constructors inflate the layout and run initViews, so
 * the button fields are set before any other method uses them.
 */
package com.callator.mobile.sdk.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.callator.mobile.sdk.model.survey.ui.SurveyTheme;
import com.callator.sdk.R;

import java.util.Map;

/**
 * Custom Rating Bar
 */
public class CallatorStarRatingBar extends LinearLayout implements View.OnClickListener{
	/**
	 * Starts at 0 and changes only when a click happens while a listener is set.
	 */
	private float rating;
	private Context context;
	private ToggleButton ratingButton0;
	private ToggleButton ratingButton1;
	private ToggleButton ratingButton2;
	private ToggleButton ratingButton3;
	private ToggleButton ratingButton4;
	private TextView ratingLabel;

	private CallatorOnRatingBarInterface ratingListener;
	/** Labels for ratings */
	private Map<String, String> ratingLabels;

	public CallatorStarRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflation attaches the layout's children to this view, so initViews can find the buttons
		// next.
		inflate(context, R.layout.callator_star_rating_bar, this);
		this.context = context;
		initViews();
	}

	public CallatorStarRatingBar(Context context) {
		this(context, null);
	}

	private void initViews(){
		ratingButton0 = (ToggleButton)findViewById(R.id.callator_ratingbutton_0);
		ratingButton1 = (ToggleButton)findViewById(R.id.callator_ratingbutton_1);
		ratingButton2 = (ToggleButton)findViewById(R.id.callator_ratingbutton_2);
		ratingButton3 = (ToggleButton)findViewById(R.id.callator_ratingbutton_3);
		ratingButton4 = (ToggleButton)findViewById(R.id.callator_ratingbutton_4);
		ratingLabel = (TextView)findViewById(R.id.callator_rating_label);
		
		setOnClickListener();
		setIconsTypeImage();
	}

	/**
	 * 
	 * @return current rating of user completed in this control
	 */
	public float getRating(){
		return rating;
	}


	@Override
	public void onClick(View viewClicked) {
		// Walks the children of the stars container rather than the five fields; every child is
		// cast to ToggleButton.
		LinearLayout container = (LinearLayout)findViewById(R.id.callator_stars_container);
		int childCount = container.getChildCount();
		boolean checkChilds = true;
		float rating = 0;

		for(int i=0; i<childCount; i++){
			ToggleButton button = (ToggleButton)container.getChildAt(i);
			// checkChilds stays true up to and including the clicked button, then turns false.
			// Clicking index 2 checks 0–2, unchecks 3–4, and gives rating 2 + 1 = 3.
			button.setChecked(checkChilds);

			if(button == viewClicked){
				checkChilds = false;
				rating = i;
			}
		}

		// Without a listener the stars still change, but the stored rating and label do not.
		if(ratingListener != null){
			rating = rating+1;
			ratingListener.setRating(rating);
			this.rating = rating;

			if (ratingLabels != null) {
				ratingLabel.setVisibility(VISIBLE);
				// The label key is the rating as a whole-number string, e.g. "3"; a missing key
				// sets null text.
				ratingLabel.setText(ratingLabels.get(String.valueOf(Math.round(rating))));
			}
		}

	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
        ratingButton0.setEnabled(enabled);
        ratingButton1.setEnabled(enabled);
        ratingButton2.setEnabled(enabled);
        ratingButton3.setEnabled(enabled);
        ratingButton4.setEnabled(enabled);
	}

	/** 
	 * Sets the star drawable as background of the rating buttons
	 */
	public void setIconsTypeImage(){

        // Replaces the background each button had after inflation; applyStarColors later reads
        // this background as a StateListDrawable.
        ratingButton0.setBackgroundDrawable(getResources().getDrawable(R.drawable.callator_rating_button_star));
        ratingButton1.setBackgroundDrawable(getResources().getDrawable(R.drawable.callator_rating_button_star));
        ratingButton2.setBackgroundDrawable(getResources().getDrawable(R.drawable.callator_rating_button_star));
        ratingButton3.setBackgroundDrawable(getResources().getDrawable(R.drawable.callator_rating_button_star));
        ratingButton4.setBackgroundDrawable(getResources().getDrawable(R.drawable.callator_rating_button_star));

    }
	
	/**
	 *	Registers this control as click listener of the rating buttons
	 */
	public void setOnClickListener(){
		ratingButton0.setOnClickListener(this);
		ratingButton1.setOnClickListener(this);
		ratingButton2.setOnClickListener(this);
		ratingButton3.setOnClickListener(this);
		ratingButton4.setOnClickListener(this);
	}
	
	/**
	 * Sets the listener notified of the user's rating; null is ignored
	 * @param listener
	 */
	public void setOnRatingListener(CallatorOnRatingBarInterface listener){
		// A null listener is ignored, so once set a listener cannot be cleared.
		if(listener != null){
			ratingListener = listener;
		}
	}

	/**
	 * Set labels for ratings
	 * @param ratingLabels - ratings
	 */
	public void setRatingLabels(Map<String, String> ratingLabels) {
		this.ratingLabels = ratingLabels;
	}

	public void setThemeColors(String selectedColor, String unselectedColor) {
		applyStarColors(ratingButton0, selectedColor, unselectedColor);
		applyStarColors(ratingButton1, selectedColor, unselectedColor);
		applyStarColors(ratingButton2, selectedColor, unselectedColor);
		applyStarColors(ratingButton3, selectedColor, unselectedColor);
		applyStarColors(ratingButton4, selectedColor, unselectedColor);
	}

	/**
	 * Casts the background to StateListDrawable, which throws for other types. Child 0 is tinted
	 * with the selected colour and child 1 with the unselected one, so the state list's first two
	 * items must be in that order.
	 */
	private void applyStarColors(View view, String selectedColor, String unselectedColor) {
		Drawable background = view.getBackground();

		Drawable.ConstantState state = ((StateListDrawable) background).getConstantState();
		DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) state;
		Drawable[] drawableItems = drawableContainerState.getChildren();
		drawableItems[0].setColorFilter(SurveyTheme.getColor(selectedColor), PorterDuff.Mode.SRC_IN);
		drawableItems[1].setColorFilter(SurveyTheme.getColor(unselectedColor), PorterDuff.Mode.SRC_IN);
	}


	public void setThemeLabelColors(int color) {
		if (ratingLabel != null) {
			ratingLabel.setTextColor(color);
		}
	}

	public void setThemeLabelSize(int size) {
		if (ratingLabel != null) {
			// The size is taken as raw pixels, not scaled units.
			ratingLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
