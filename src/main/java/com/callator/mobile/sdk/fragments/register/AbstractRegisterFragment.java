/*
 * Base for registration screens that follow registration progress through local broadcasts with
 * the actions "started", "success" and "failure". The receiver is registered in onResume and
 * unregistered in onPause, which also dismisses any progress dialog; subclasses hook into resume
 * through onResumeCustom. initUi reads the stored state: a logged-in user goes straight to the
 * landing fragment, and a registration already in progress shows the progress dialog. A success
 * broadcast dismisses progress and opens the landing fragment, and a failure shows an alert with
 * the broadcast's failure_message.
 */
package com.callator.mobile.sdk.fragments.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.callator.mobile.model.RegistrationState;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.fragments.FullScreenFragment;
import com.callator.mobile.sdk.fragments.landing.LandingFragment;
import com.callator.mobile.sdk.utils.PersistanceService;
import com.callator.sdk.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class AbstractRegisterFragment extends FullScreenFragment {

	private static final String TAG = "AbstractRegisterFragment";

	private RegistrationReceiver registrationReceiver;

	protected InputMethodManager inputMethodManager;

	/**
	 * Lazily creates one instance, so registering and unregistering use the same receiver object.
	 */
	private RegistrationReceiver getRegistrationReceiver() {
		if (registrationReceiver == null) {
			registrationReceiver = new RegistrationReceiver();
		}
		return registrationReceiver;
	}

	private IntentFilter createIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("started");
		filter.addAction("success");
		filter.addAction("failure");
		return filter;
	}

	/**
	 * Get class name representing landing fragment. Overriding this method is required if
	 * {@link LandingFragment} does not apply.
	 * 
	 * @return landing fragment class name
	 */
	protected String getLandingFragmentClassName() {
		return LandingFragment.class.getName();
	}

	/**
	 * Needs inputMethodManager, which is set only in onCreate.
	 */
	protected void hideKeypad(IBinder token) {
		inputMethodManager.hideSoftInputFromWindow(token, 0);
	}

	protected void initUi() {
		PersistanceService persistantService = new PersistanceService(
				CallatorService.getApplicationContext());
		try {
			if (persistantService.isUserLogged()) {
				showFragment(getLandingFragmentClassName());
			} else {
				// Only IN_PROGRESS changes the screen; any other state leaves it as laid out.
				RegistrationState registrationState = persistantService.getRegistrationState();
				if (registrationState.equals(RegistrationState.IN_PROGRESS)) {
					onRegistrationStarted();
				}
			}
		} catch (SettingsException e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The cast requires the host activity to be an AppCompatActivity that has a support action
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			((AppCompatActivity) getActivity()).getSupportActionBar().hide();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with registerReciver in onResume, so broadcasts are handled only while the
		// fragment is resumed.
		unregisterReciver();
		dismissProgress();
	}

	protected abstract void attemptLogin();

	/**
	 * The message is whatever the broadcast carried under "failure_message" and may be null.
	 */
	protected void onRegistrationFailure(String message) {
		String caption = getString(R.string.callator_registration_failure);
		dismissProgress();
		showAlertDialog(caption, message);
	}

	protected void onRegistrationStarted() {
		String message = getString(R.string.callator_registration_in_progress);
		showProgressDialog(message, R.color.callator_progress_circle_registration);
	}

	protected void onRegistrationSuccess() {
		dismissProgress();
		showFragment(getLandingFragmentClassName());
	}

	@Override
	public void onResume() {
		super.onResume();
		registerReciver();
		onResumeCustom();
	}

	protected abstract void onResumeCustom();

	protected void registerReciver() {
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
				.registerReceiver(getRegistrationReceiver(), createIntentFilter());
	}

	protected void unregisterReciver() {
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(getRegistrationReceiver());
	}

	/**
	 * Dispatches on the intent action. The three actions match createIntentFilter, and any other
	 * action is ignored.
	 */
	private class RegistrationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("started")) {
				onRegistrationStarted();
			} else if (action.equals("success")) {
				onRegistrationSuccess();
			} else if (action.equals("failure")) {
				String message = intent
						.getStringExtra("failure_message");
				onRegistrationFailure(message);
			}
		}
	}

}
