/*
 * Shows an opt-out control that either toggles the subscriber's stored opt-out setting through
 * background tasks or forwards a tap to the host application. The host-app path is used only when
 * a resource flag enables it and a host application is registered. In checkbox mode, checking the
 * box opens a yes/no confirmation: confirming runs OptOutTask, and any other answer puts the box
 * back to the stored value. Unchecking runs OptInTask with no dialog. Both tasks share one
 * callback that disables the box while they run and then resyncs it from SubscriberSettingsDao,
 * and every user choice is tracked as "optout_select" with the campaign id and
 * parentFragmentSource.
 */
package com.callator.mobile.sdk.fragments.profile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.fragments.AbstractFragment;
import com.callator.mobile.sdk.service.TrackingService;
import com.callator.mobile.tasks.OptInTask;
import com.callator.mobile.tasks.OptOutTask;
import com.callator.mobile.tasks.TaskCallback;
import com.callator.sdk.R;

/**
 * Opt out fragment.
 * 
 * Works in two modes: with an opt out checkbox, or, when the host app handles opt out,
 * with a clickable text that notifies the host app.
 */

public class OptOutFragment extends AbstractFragment {

	/**
	 * Campaign id used when no campaign is attached.
	 */
	public static final Long NO_CAMPAIGN_ID = -1L;
	
	/**
	 * Told of every user check change in checkbox mode, before the confirmation dialog opens or
	 * the opt-in task starts.
	 */
	protected OptOutFragmentListener optOutFragmentListener;
	private CheckBox optOutCheckBox;
	private TextView optOutTextView;
	/**
	 * Kept as a field so refreshCheckedState can detach it and reattach the same instance.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;

	private SubscriberSettingsDao settingsDao;

	/**
	 * Shared by the opt-out and opt-in tasks. It is created only in checkbox mode, so optOut and
	 * optIn depend on onViewCreated having taken that branch.
	 */
	private TaskCallback<Boolean> optOutCallback;

	/**
	 * When true, both the checkbox and the text are hidden, whichever mode is active.
	 */
	private boolean hideCheckbox;

    /**
     * True if we should do host app opt out (only if resource is allowed and host app is present).
     */
	private boolean hostAppOptOut;

	/**
	 * Source reported with the opt out tracking events.
	 */
	protected String parentFragmentSource;

	/**
	 * Gets campaignId. This base version returns {@link #NO_CAMPAIGN_ID}.
	 * 
	 * @return campaign id
	 */
	public Long getCampaignId() {
		return NO_CAMPAIGN_ID;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.callator_fragment_opt_out;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// On first creation the flag comes from the arguments, so the fragment needs an arguments
		// bundle; a missing key reads as false.
		if(savedInstanceState == null) {
			this.hideCheckbox =  getArguments().getBoolean("opt_out_hide_checkbox");	
		} else {
			this.hideCheckbox = savedInstanceState.getBoolean("opt_out_hide_checkbox");	
		}

		settingsDao = new SubscriberSettingsDao(getActivity());
        
        // Both conditions must hold, which is why notifyHostAppOptOut can call the host
        // application without checking it again.
        hostAppOptOut = getResources().getBoolean(R.bool.callator_host_app_opt_out) && CallatorService.getHostApplication() != null;

		optOutCheckBox = (CheckBox)view.findViewById(R.id.callator_opt_out_checkbox);
		optOutTextView = (TextView)view.findViewById(R.id.callator_opt_out_textview);
		
		if (!hostAppOptOut) {
		    // default version
		    optOutTextView.setVisibility(View.GONE);
	        checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	                if (optOutFragmentListener != null) {
	                    optOutFragmentListener.optOutCheckedChanged(isChecked);
	                }

	                // A check only starts the confirmation. refreshCheckedState puts the box back
	                // to the stored value without re-firing this listener, so it stays unchecked
	                // until the user confirms and the task completes.
	                if (isChecked) {
	                    // keep the stored state until the user confirms
	                    refreshCheckedState();
	                    // on check shows a dialog before opting out
	                    showOptOutConfirmDialog();
	                } else {
	                    // opt in can be done without opt out confirm dialog
	                    optIn();
	                }
	            }
	        };

	        // Success and failure both resync from the DAO, so after either outcome the box shows
	        // what is actually stored.
	        optOutCallback = new TaskCallback<Boolean>() {

	            @Override
	            public void onStart() {
	                optOutCheckBox.setEnabled(false);
	            }

	            @Override
	            public void onSuccess(Boolean aBoolean) {
	                refreshCheckedState();
	                optOutCheckBox.setEnabled(true);
	            }

	            @Override
	            public void onFailure(Exception e) {
	                refreshCheckedState();
	                optOutCheckBox.setEnabled(true);
	            }
	        };

	        // Syncs before the listener is attached, so setting the initial value cannot start a
	        // task or a dialog.
	        refreshCheckedState();
	        optOutCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		} else {
		    // else introduce host app opt out logic
		    optOutCheckBox.setVisibility(View.GONE);
		    optOutTextView.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {

		            Bundle optoutBundle = new Bundle();
		            // The tap is tracked as acknowledged before the host application is notified.
		            optoutBundle.putLong("campaignId", getCampaignId());
		            optoutBundle.putString("source", parentFragmentSource);
		            optoutBundle.putBoolean("acknowledged", true);
		            TrackingService.track(getContext(), "optout_select", optoutBundle);

		            notifyHostAppOptOut();
		        }
		    });
		}

		// Runs after either mode has been set up, so it overrides the visibility that branch
		// chose.
		if (hideCheckbox) {
			optOutCheckBox.setVisibility(View.GONE);
			optOutTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the flag so a re-created view reads it from savedInstanceState instead of the
		// arguments.
		outState.putBoolean("opt_out_hide_checkbox", hideCheckbox);
	}

	public void setOptOutFragmentListener(OptOutFragmentListener optOutFragmentListener) {
		this.optOutFragmentListener = optOutFragmentListener;
	}

	private void showOptOutConfirmDialog() {  

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Bundle optoutStatusBundle = new Bundle();
				optoutStatusBundle.putLong("campaignId", getCampaignId());
				optoutStatusBundle.putString("source", parentFragmentSource);

				// The positive button opts out and tracks acknowledged=true. Any other button
				// resyncs the box from the DAO and tracks acknowledged=false.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					optOut();
                    optoutStatusBundle.putBoolean("acknowledged", true);
                    TrackingService.track(getContext(), "optout_select", optoutStatusBundle);
					break;
				default://any other button, e.g. DialogInterface.BUTTON_NEGATIVE
					refreshCheckedState();
                    optoutStatusBundle.putBoolean("acknowledged", false);
                    TrackingService.track(getContext(), "optout_select", optoutStatusBundle);
					break;
				}
			} 
		}; 

		showYesNoDialog(listener, R.string.callator_opt_out_alert_message);
	} 

    private void notifyHostAppOptOut() {
        CallatorService.getHostApplication().onHostAppOptOut(getCampaignId());
    }
    
	private void optOut() {
		new OptOutTask(optOutCallback, getActivity()).execute();
	}

	private void optIn() {
		new OptInTask(optOutCallback, getActivity()).execute();
	}

	private void refreshCheckedState() {
		// Detaching the listener first stops setChecked from calling onCheckedChanged, which would
		// otherwise open the dialog or start opt-in again and loop.
		optOutCheckBox.setOnCheckedChangeListener(null);
		optOutCheckBox.setChecked(settingsDao.isOptOut());
		optOutCheckBox.setOnCheckedChangeListener(checkedChangeListener);
	}

}
