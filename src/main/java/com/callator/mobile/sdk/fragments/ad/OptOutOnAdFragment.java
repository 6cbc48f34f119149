/*
 * Opt-out screen for one campaign, built on OptOutFragment. onViewCreated reads the campaign id
 * and the terms flag from the fragment arguments on first creation, or from saved state after
 * recreation, and onSaveInstanceState writes the same two keys back. It then shows the terms link
 * when requested, loads the campaign's ad through AdService and, when the ad is found, binds a
 * favourite checkbox to its current state, reporting changes to optOutFragmentListener.
 */
package com.callator.mobile.sdk.fragments.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.callator.mobile.model.Ad;
import com.callator.mobile.sdk.AccountStatus;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.activity.LegalInformationActivityResources;
import com.callator.mobile.sdk.fragments.profile.OptOutFragment;
import com.callator.mobile.service.AdService;
import com.callator.mobile.utils.StringUtils;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

/**
 * Shows opt out for an ad
 */
public class OptOutOnAdFragment extends OptOutFragment {

	private static final String LOG_TAG = OptOutOnAdFragment.class.getSimpleName();

	/**
	 * The same keys serve the fragment arguments and the saved state; the campaign id must be
	 * stored as a long.
	 */
	private static final String OPT_OUT_CAMPAIGN_ID = "opt_out_campaign_id";
	private static final String OPT_OUT_SHOW_TC = "opt_out_show_tandc";

	/**
	 * Reads as 0 when the bundle has no campaign id, since getLong defaults to 0.
	 */
	private long campaignId;
	private boolean showTermsAndConditions = false;
	private TextView termsLinkView = null;

	@Override
	public Long getCampaignId() {
		return campaignId;
	}

	private AdService adService;
	private Ad ad;

	private AppCompatCheckBox favouriteCheckBox;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Assigned before super.onViewCreated so the value is already in place while the parent
		// sets up the view.
		parentFragmentSource= "campaign";
		super.onViewCreated(view, savedInstanceState);
		
		// Created before loadAd, which depends on it.
		adService = new AdService(getContext());
		
		// Looked up before showOptOutConfirmDialog, which returns early when this view is absent
		// from the layout.
		termsLinkView = (TextView)view.findViewById(R.id.callator_opt_out_terms_link);
		
		if (savedInstanceState == null) {
			// getArguments must be non-null on first creation.
			this.campaignId = getArguments().getLong(OPT_OUT_CAMPAIGN_ID);
			this.showTermsAndConditions = getArguments().getBoolean(OPT_OUT_SHOW_TC);
		} else {
			this.campaignId = savedInstanceState.getLong(OPT_OUT_CAMPAIGN_ID);
			this.showTermsAndConditions = savedInstanceState.getBoolean(OPT_OUT_SHOW_TC);
		}

		showOptOutConfirmDialog();

		loadAd(campaignId);

		// When no ad is found for the campaign, the favourite checkbox is left unbound.
		if (ad != null) {
			favouriteCheckBox = (AppCompatCheckBox) view.findViewById(R.id.callator_favourite_button);

			if(favouriteCheckBox != null) {
				// The listener is cleared before setChecked so that restoring the saved state does
				// not report a change.
				favouriteCheckBox.setOnCheckedChangeListener(null);

				favouriteCheckBox.setChecked(ad.isFavourite());

				//add listener
				favouriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// optOutFragmentListener comes from the parent class and must be set
						// before the user toggles the box.
						optOutFragmentListener.onFavoriteButtonChanged(isChecked);
					}
				});
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(OPT_OUT_CAMPAIGN_ID, campaignId);
		outState.putBoolean(OPT_OUT_SHOW_TC, showTermsAndConditions);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.callator_fragment_opt_out_ad_view;
	}
	
	private void loadAd(long campaignId) {
		ad = adService.getAdByCampaignId(campaignId);
	}

	/**
	 * Prepares and displays the terms and conditions link for the opt out process.
	 */
	private void showOptOutConfirmDialog() {
		// The link is hidden first, so it stays hidden on every early return below.
		if(termsLinkView == null) {
			return;
		}
		termsLinkView.setVisibility(View.GONE);
		if (! showTermsAndConditions) {
			return;
		}
		Logger.d(LOG_TAG, "manageTCs: Attempting to display");

		final Activity activity = getActivity();
		String optOutTermsAndConditions
		= activity.getString(R.string.callator_ad_opt_out_terms_link);

		if (optOutTermsAndConditions == null) {
			Logger.e(LOG_TAG, "callator_ad_opt_out_terms_link string is null");
			return;
		}

		termsLinkView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A terminated account gets a toast instead of the legal text screen.
				if (CallatorService.getStatus(getActivity()).getAccountStatus().equals(AccountStatus.TERMINATED)){
					showToastMessage("User is terminated");
					return;
				}
				
				final Activity activity = getActivity();
				Intent termsIntent = new Intent(activity, LegalInformationActivityResources.class);
				// This extra value tells the legal screen to show the terms and conditions.
				termsIntent.putExtra("legal_text_info","terms_and_condition");
				activity.startActivity(termsIntent);
			}
		});

		termsLinkView.setClickable(true);
		// LinkMovementMethod makes anchors in the rendered HTML tappable.
		termsLinkView.setMovementMethod(LinkMovementMethod.getInstance());
		// Android N and later take the HTML mode flag; earlier versions use the single-argument
		// call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			termsLinkView.setText(Html.fromHtml(optOutTermsAndConditions, Html.FROM_HTML_MODE_LEGACY));
		} else {
			termsLinkView.setText(Html.fromHtml(optOutTermsAndConditions));
		}
		String TCText = termsLinkView.getText().toString();
		// If the HTML renders to no visible text, for example a string made only of tags, the link
		// stays hidden.
		if(StringUtils.isEmpty(TCText)) {
			return;
		}

		termsLinkView.setVisibility(View.VISIBLE);
	}
}
