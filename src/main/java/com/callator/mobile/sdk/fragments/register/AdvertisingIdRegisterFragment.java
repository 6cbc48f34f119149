/*
 * Registration screen whose setup runs on a background thread: the thread reads the account
 * status, logs out if the account is TERMINATED, then posts to the main thread to run initUi and
 * auto-registration. If a resource disables permission dialogs, the thread starts on every resume;
 * otherwise it starts only after the permission request reports granted. The thread is kept in a
 * static field, so a new fragment instance that resumes while it still runs redirects its result
 * to itself instead of starting a second thread. The runnable holds the fragment weakly and drops
 * the result if the fragment is gone, and initUi clears the static field once setup has run.
 */
package com.callator.mobile.sdk.fragments.register;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.callator.mobile.sdk.AccountStatus;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.fragments.FullScreenFragmentInfo;
import com.callator.mobile.sdk.permissions.CallatorPermission;
import com.callator.mobile.sdk.permissions.CallatorPermissionConst;
import com.callator.mobile.sdk.permissions.CallatorPermissionResponse;
import com.callator.mobile.sdk.permissions.CallatorPermissionResultCallback;
import com.callator.mobile.sdk.utils.PersistanceService;
import com.callator.mobile.service.AutoRegisterHelper;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

import java.lang.ref.WeakReference;

/**
 * Registration screen whose UI is initialised after a background thread has checked the
 * account status.
 */
public class AdvertisingIdRegisterFragment extends AbstractRegisterFragment {

	public static final String TAG = "AdvertisingIdRegisterFragment";

	/**
	 * Static so it outlives a single fragment instance; initUi resets it to null.
	 */
	private static InitThread initThread;

	private static final int INITIAL_STATE = 0;

	/**
	 * {@link Thread} running an {@link InitRunnable}. The fragment the runnable reports to can be
	 * replaced while the thread is running.
	 */
	private static class InitThread extends Thread {

		private InitRunnable runnable;

		/**
		 * @param runnable
		 *            the {@link InitRunnable} to run
		 */
		public InitThread(Runnable runnable) {
			super(runnable);
			// The cast means only an InitRunnable may be passed; any other Runnable throws
			// ClassCastException.
			this.runnable = (InitRunnable) runnable;
		}

		public void setFragment(AdvertisingIdRegisterFragment fragment) {
			runnable.setFragment(fragment);
		}

	}

	/**
	 * {@link Runnable} initiating {@link AdvertisingIdRegisterFragment}.
	 */
	private static class InitRunnable implements Runnable {

		private WeakReference<AdvertisingIdRegisterFragment> fragmentRef;

		/**
		 * @param fragment
		 *            parent fragment
		 */
		public InitRunnable(AdvertisingIdRegisterFragment fragment) {
			setFragment(fragment);
		}

		@Override
		public void run() {
			PersistanceService persistantService = new PersistanceService(
					CallatorService.getApplicationContext());

			// Runs off the main thread, so the status lookup and logout do not block the UI.
			AccountStatus status = CallatorService.getStatus(CallatorService.getApplicationContext())
					.getAccountStatus();
			if (status.equals(AccountStatus.TERMINATED)) {
				try {
					persistantService.logout();
				} catch (SettingsException e) {

				}
			}

			// initUi and auto-registration are posted to the main looper because they show
			// fragments and dialogs.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// The reference is read when the posted task runs, so the fragment most
					// recently passed to setFragment gets the result. If that fragment has been
					// collected, nothing happens.
					AdvertisingIdRegisterFragment parent = fragmentRef == null ? null
							: fragmentRef.get();
					if (parent != null) {
						Logger.d(TAG, "DB operations finished, initalizing fragment UI");
						parent.initUi();
						new AutoRegisterHelper().autoRegister(CallatorService.getApplicationContext());
					} else {
						Logger.d(TAG, "Fragment detached since starting init tread");
					}
				}
			});
		}

		public void setFragment(AdvertisingIdRegisterFragment fragment) {
			Logger.d(TAG, String.format("InitRunnable(%s).setFragment(%s)", this, fragment));
			// Replaces the reference instead of adding to it, so only one fragment is ever
			// notified.
			this.fragmentRef = new WeakReference<AdvertisingIdRegisterFragment>(fragment);
		}
	}

	@Override
	public FullScreenFragmentInfo getFragmentInfo(Context context) {
		return new FullScreenFragmentInfo();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.callator_fragment_advertising_id_register;
	}

	@Override
	protected void initUi() {
		super.initUi();
		// Clearing the field after setup makes the next resume start a fresh thread instead of
		// reusing this one.
		initThread = null;
	}

	/**
	 * Empty because login is driven by AutoRegisterHelper after initUi.
	 */
	@Override
	protected void attemptLogin() {
	}

	@Override
	protected void onResumeCustom() {

		boolean disablePermissionDialogs = getResources().getBoolean(R.bool.callator_disable_permission_dialogs);

		// Without permission dialogs start right away, otherwise only once permissions are granted.
		if (disablePermissionDialogs) {
			startInitThread();
		} else {
			// The thread starts only if permission is granted; a denial leaves the screen without
			// setup until a later resume asks again.
			CallatorPermission.getPermission(getContext(),
					disablePermissionDialogs ? CallatorPermissionConst.PHONE_STATE_PERMISSIONS
							: CallatorPermissionConst.PERMISSIONS, 123, "", "").enqueue(new CallatorPermissionResultCallback() {

				@Override
				public void onComplete(CallatorPermissionResponse response) {
					if (response.isGranted()) {
						startInitThread();
					}
				}
			});
		}
	}

	private void startInitThread() {
		// A live thread is reused by pointing it at this fragment. A thread that has already ended
		// is replaced by a new one.
		if (initThread != null && initThread.isAlive()) {
			// reuse the running thread and let it report to this fragment
			initThread.setFragment(this);
		} else {
			initThread = new InitThread(new InitRunnable(this));
			initThread.start();
		}
	}

}
