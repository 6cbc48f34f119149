/*
 * Runs one background worker thread that takes queued records one at a time, sends each to the
 * server through subclass hooks, and removes a record once it succeeds or fails for good.
 * startProcessingIfNecessary starts the thread only when none is running, guarded by threadLock,
 * and onDestroy stops it and unregisters the connectivity receiver. Each record goes through
 * processRequestWithRetries, which checks connectivity and account state, builds the payload and
 * asks the transport for backoff delays between transient failures. With long-term retry a
 * transient failure parks the thread on retryLock for up to an hour, and an online connectivity
 * broadcast wakes it early.
 */
package com.callator.mobile.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.utils.PersistanceService;
import com.callator.mobile.service.AdDeliveryHelper;
import com.callator.mobile.soap.Transport;
import com.callator.mobile.utils.AppUtils;
import com.callator.mobile.utils.NetworkUtils;
import com.callator.mobile.utils.log.Logger;

import java.util.Date;

abstract class AbstractServerRequestLogic {

	/**
	 * Forwards connectivity broadcasts to onConnectivityChanged so a thread waiting to retry can
	 * resume when the network returns.
	 */
	private class ConnectivityReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			onConnectivityChanged(intent);
		}
	}
	
	/**
	 * Implemented by the host: stopSelf is called from the worker thread after it has cleaned up,
	 * and supportsLongTermRetry chooses between waiting in-thread after a transient error and
	 * ending the run.
	 */
	interface ServerRequestLogicListener {
		void stopSelf(boolean startServiceAfter);
		boolean supportsLongTermRetry();
	}

	/**
	 * Upper bound on how long stopProcessingThread blocks for the worker to exit; after it the
	 * caller continues even if the thread is still alive.
	 */
	private static final long JOIN_TIMEOUT_MS = 1000L;
	private final Object retryLock = new Object();
	
	/**
	 * Guards processingThread so start, stop and the worker's own cleanup see a consistent thread
	 * reference.
	 */
	private final Object threadLock = new Object();
	
	private Thread processingThread = null;
	/**
	 * Cleared to make both the worker loop and the retry loop exit at their next check; volatile
	 * because stop and the worker run on different threads.
	 */
	private volatile boolean running = false;
	
	private final ServerRequestLogicListener listener;
	private ConnectivityManager connectivityManager = null;
	
	private BroadcastReceiver connectivityReceiver = null; 
	
	protected final Context mContext;
	protected final boolean mEnabled;
	
	// subclasses:
	protected Transport mTransport;
	protected SubscriberSettingsDao mSettingsDao;
	protected AdDeliveryHelper mAdDeliveryHelper;
	protected PersistanceService mPersistanceService;
	
	/**
	 * The enabled flag is read once; when false, no collaborators are created, the protected
	 * fields stay null, and onDestroy and startProcessingIfNecessary do nothing.
	 */
	AbstractServerRequestLogic(Context context, final ServerRequestLogicListener listener) {
		mContext = context;
		mEnabled = CallatorService.isEnabled();
		this.listener = listener;
		
		if (mEnabled) {
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			mTransport = new Transport(context);
			mSettingsDao = new SubscriberSettingsDao(context);
			mAdDeliveryHelper = new AdDeliveryHelper(context);
			mPersistanceService = new PersistanceService(context);
		}
	}
	
	/**
	 * Failures are only logged, and the field is cleared either way so a later register call
	 * creates a fresh receiver.
	 */
	private void unregisterConnectivityReceiver() {

		if (connectivityReceiver != null) {
			try {
				mContext.unregisterReceiver(connectivityReceiver);
			} catch (Exception e) {
				Logger.logException(e);
			} finally {
				connectivityReceiver = null;
			}
		}
	}
	
	/**
	 * 
	 * @return boolean indicating if the account is activated and not kill-switch'd.
	 * @throws SettingsException
	 */
	protected boolean isAccountActivatedAndNotKilled() throws SettingsException {

		return mSettingsDao.isActivatedAndNotKilled();
	}
	
	public boolean isEnabled() {
		return mEnabled;
	}
	
	/**
	 * A settings read failure counts as logged out, which ends the worker run.
	 */
	protected boolean isUserLoggedIn() {
		try {
			return mPersistanceService.isUserLogged();
		} catch (SettingsException e) {
			return false;
		}
	}
	
	public void onDestroy() {
		if (mEnabled) {
			unregisterConnectivityReceiver();
			stopProcessingThread();
		}
	}

	/**
	 * Called repeatedly, this adds only one receiver because registerConnectivityReceiver skips
	 * when one exists, and never starts a second thread while processingThread is set.
	 */
	public void startProcessingIfNecessary() {
		
        if (mEnabled) {
            synchronized (threadLock) {
            	if (listener.supportsLongTermRetry()) {
            		registerConnectivityReceiver();
            	}
            	
                if (processingThread == null) {
                    Logger.d(getTag(), "Starting new thread");
                   
                    processingThread = new Thread(createProcessingRunnable());
                    processingThread.start();                    
                } else {
                    Logger.d(getTag(), "Thread is already running, not starting a new one");
                }
            }
        }
	}
	
	/**
	 * Hooks run on the worker thread: a null from getNextRecord ends the run, an empty string from
	 * getDataString marks the record invalid, and removeRecord's flag is true only after a
	 * parent-entity error.
	 */
	protected abstract Bundle getNextRecord(AdStorageHelper helper, Context context);
	protected abstract String getDataString(Bundle item, Date date);
	protected abstract void executeRequest(Bundle item, String data, Date date)
			throws Transport.RequestException;
	protected abstract void removeRecord(Context context, AdStorageHelper helper, Bundle item,
			boolean removeCorrespondingAttachments);

	protected void onThreadStart() {
		// empty
	}

	protected abstract String getTag();
	
	/**
	 * The reference is taken and cleared under the lock but joined outside it, because the
	 * worker's finally block also needs threadLock and would otherwise be blocked until the join
	 * timed out.
	 */
	private void stopProcessingThread() {
		
		Thread thread;
		synchronized (threadLock) {
			
			thread = processingThread;
			if (thread != null) {
				
				running = false;
				// The interrupt wakes a worker parked in retryLock.wait; it logs the interruption
				// and then sees running is false.
				thread.interrupt();
				processingThread = null;
			}
		}
		
		if (thread != null) {
			try {
				thread.join(JOIN_TIMEOUT_MS);
			} catch (InterruptedException e) {
				Logger.logException(e);
			}
		}
	}
	
	/**
	 * Reports online unless network checking is enabled; then no active network counts as offline.
	 */
	private boolean isOnline() {
		
		boolean online = true;
		
		if (NetworkUtils.isNetworkCheckEnabled()) {
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			online = netInfo != null && netInfo.isConnected();
			
			Logger.d(getTag(), "isOnline(): " + online);
		}
		return online;
	}

	private void registerConnectivityReceiver() {
		if (connectivityReceiver == null) {
			connectivityReceiver = new ConnectivityReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mContext.registerReceiver(connectivityReceiver, filter);
		}
	}
	
	private Runnable createProcessingRunnable() {
		Logger.d(getTag(), "createProcessingRunnable");
		return new Runnable() {

			@Override
			public void run() {
				
				Logger.d(getTag(), "run(): begin");
				final AdStorageHelper helper = AdStorageHelper.getInstance();
				
				// needsSelfToStopStartNext is set only for a transient error without long-term
				// retry, asking the host to stop and start again.
				boolean needsSelfToStop = false;
				boolean needsSelfToStopStartNext = false;
				
				onThreadStart();
				
				try {

					running = true;

					while (running && CallatorService.isEnabled()) {

						Bundle item = getNextRecord(helper, mContext);

						// An empty queue or a logged-out user ends the run and asks the host to
						// stop.
						if (item != null && isUserLoggedIn()) {

							try {
								processRequestWithRetries(item);
								Logger.d(getTag(), "Item successfully processed");
								// Records are removed only after success or a permanent item
								// error; account errors and transient errors leave them in
								// storage.
								removeRecord(mContext, helper, item, false);
							} catch (Transport.PermanentRequestException e) {
								Logger.d(getTag(), "Permanent error with the item");
								removeRecord(mContext, helper, item, false);
							} catch (Transport.PermanentAccountException e) {
								Logger.d(getTag(), "Permanent error with the account");
								mAdDeliveryHelper.onPermanentAccountError();
								running = false;
								needsSelfToStop = true;
							} catch (Transport.KillSwitchException e) {
								Logger.d(getTag(), "Permanent error with the account");
								mAdDeliveryHelper.onPermanentAccountError();
								running = false;
								needsSelfToStop = true;
								AppUtils.onKillSwitch();
							} catch (Transport.PermanentParentException e) {
								Logger.d(getTag(), "Permanent error with the parent entity");
								// True asks the subclass to remove the record's attachments as
								// well.
								removeRecord(mContext, helper, item, true);
							} catch (Transport.RequestException e) {

								// Any other request error lands here, including the transient one
								// processRequestWithRetries ends with; nothing is done if a stop
								// is already under way.
								if (running) {
									Logger.d(getTag(), "Transient error. Waiting to retry...");
									
									if (listener.supportsLongTermRetry()) {
										synchronized (retryLock) {
				                            try {
												// 60 × 1000 × 60 = 3,600,000 ms, one hour; a
												// connectivity notify or interrupt ends the wait
												// early, and the loop then fetches a record again.
												retryLock.wait(60L * 1000 * 60); // 1 hr
												Logger.d(getTag(), "Retry wait is over, let's retry...");
				                            } catch (InterruptedException e1) {
				                            	Logger.d(getTag(), "Retry wait got interrupted");
												Logger.logException(e1);
				                            }
										}
									} else {
										
										running = false;
										needsSelfToStop = true;
										needsSelfToStopStartNext = true;
									} 
								}
							}

						} else {
							needsSelfToStop = true;
							running = false;
						}
					}

				} finally {
					
					Logger.d(getTag(), "run(): end");
					
					// Runs even when a hook throws, so a later startProcessingIfNecessary can
					// start a new thread.
					synchronized (threadLock) {
						running = false;
						processingThread = null;
					}
				}
				
				// Called after the lock is released, so the host may start processing again from
				// inside stopSelf.
				if (needsSelfToStop) {
					listener.stopSelf(needsSelfToStopStartNext);					
				}
			}

		};
	}
	
	/**
	 * Returns normally only when executeRequest succeeds; permanent exceptions pass through, and
	 * every other failure ends in a TransientRequestException. The delay starts at 5000 ms and is
	 * replaced by the transport's next backoff after each transient failure.
	 */
	private void processRequestWithRetries(Bundle item)
	throws Transport.RequestException {
		Logger.d(getTag(), "processRequestWithRetries()");
		int delay = 5000;
		boolean success = false;
		
		// Connectivity is checked once, before any attempt.
		if (!isOnline()) {
			throw new Transport.TransientRequestException();
		}
		
		while (running && CallatorService.isEnabled()) {

			try {
				// Re-checked on every attempt, so deactivation between attempts ends them with a
				// permanent account error.
				if (!isAccountActivatedAndNotKilled()) {
					
					Logger.d(getTag(), "Account is inactive or apk is blocked");
					throw new Transport.PermanentAccountException();
				}
				
				// One timestamp feeds both the payload and the request.
				Date timestamp = new Date();
				
				String data = getDataString(item, timestamp);
				
				if (TextUtils.isEmpty(data)) {
					
					Logger.d(getTag(), "Empty dataString, invalid item");
					throw new Transport.PermanentRequestException();
				}
				
				// do submit
				try {
					Logger.d(getTag(), "Executing request...");
					executeRequest(item, data, timestamp);
					success = true;
					mAdDeliveryHelper.resetAuthFailures();
					Logger.d(getTag(), "Request successfully executed.");
				} catch (Transport.TransientRequestException e) {
					
					if (running) {
						delay = mTransport.nextBackoffDelay(delay);
						
						// -1 means no more attempts; the break leads to the transient exception at
						// the end.
						if (delay == -1) {
							break;
						}
					} // end if running
				} catch (Transport.TransientRetryLaterRequestException e) {
					
					Logger.d(getTag(), "Transient, retry later exception");
					Logger.logException(e);
					break;
					
				} catch (Transport.ReregisterWithCounterException e) {
					
					Logger.d(getTag(), "Re-register with counter exception");
					Logger.logException(e);
					mAdDeliveryHelper.handleAuthFailure();
					break;
					
				}
			} catch (SettingsException e) {
				// Unreadable settings are treated as transient, so the record stays in storage.
				throw new Transport.TransientRequestException();
			}
			
			if (success) {
				return;
			}
		} // end while running
        
        Logger.d(getTag(), "No success, throwing transient exception");
		throw new Transport.TransientRequestException();
	}

	/**
	 * Wakes all threads waiting on retryLock only when the device reports online; offline changes
	 * are only logged.
	 */
	private void onConnectivityChanged(Intent intent) {
		
		String action = intent.getAction();
		// check action just in case
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			if (isOnline()) {
				Logger.d(getTag(), "Received connectivity change, phone is online");
				synchronized (retryLock) {
					retryLock.notifyAll();
				}
			} else {
				Logger.d(getTag(), "Received connectivity change, phone is offline");
			}
		}
	}
	
}
