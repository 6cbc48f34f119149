/*
 * Collects the device's subscriptions (operator id, slot index and, when two resource flags allow
 * it, IMSI and IMEI), turns them into JSON, and sends them to a backend only when they differ from
 * what was last sent successfully. track() is the entry point: it checks an enable flag and the
 * READ_PHONE_STATE permission, then enqueues one background job, guarded by a static flag.
 * onHandleWorkImpl builds two matching lists: one with IMSI and IMEI encrypted, which is sent, and
 * one with plain values, used only for a change hash. That hash is kept in private shared
 * preferences and is written only after a successful send, so a failed send is tried again on the
 * next run. clear() removes the hash, so the next run sends again.
 */
package com.callator.mobile.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.callator.mobile.configuration.AppConfiguration;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.permissions.CallatorPermissionUtil;
import com.callator.mobile.sdk.service.subscriber.SubscriberUpdateDetails;
import com.callator.mobile.sdk.service.subscriber.SubscriberUpdateDetailsSubscription;
import com.callator.mobile.sdk.service.subscriber.SubscriberUpdateHelper;
import com.callator.mobile.service.CallatorJobIntentService;
import com.callator.mobile.service.SubscriptionInfo;
import com.callator.mobile.service.SubscriptionInfoProvider;
import com.callator.mobile.soap.Transport;
import com.callator.mobile.utils.DeviceInfo;
import com.callator.mobile.utils.HeaderEncryptor;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subscriber Update Service.
 *
 */
public class SBSTService extends CallatorJobIntentService {
	
	private static final String TAG = "SBSTService";

	/**
	 * Shared preferences name.
	 */
	private static final String PREFS_NAME = "sbspref";
	/**
	 * Key for the shared preferences.
	 */
	private static final String HASH_KEY = "jh";
	
	/**
	 * Keeps SBST jobs from stacking on the queue.
	 */
	private static final AtomicBoolean IN_PROGRESS = new AtomicBoolean(false);
	
	/**
	 * Sends a Subscriber Update.
	 * @param subscriberScopeUpdateDetails SBS/Subscriber update details JSON. 
	 * @return True if update was successful.
	 */
	private boolean sendUpdate(String subscriberScopeUpdateDetails) {
		// Stays false unless the helper call returns true. A SettingsException also leaves it
		// false, so the caller keeps the old hash.
		boolean success = false;
		
		String bearerTokenUrl = AppConfiguration.getInstance().getProperty("url_identity_get_bearer_token");
		String secret = AppConfiguration.getInstance().getProperty("identity_secret");
		String subscriberUrlFmt = AppConfiguration.getInstance().getProperty("subscriber_url_format");
		// All three properties are required. If any is null or empty, nothing is read from
		// settings and nothing is sent.
		if (TextUtils.isEmpty(bearerTokenUrl) || TextUtils.isEmpty(secret) || TextUtils.isEmpty(subscriberUrlFmt)) {
			// Required configuration is missing
			return false;
		}
		
		try {
			SubscriberSettingsDao settingsDao = new SubscriberSettingsDao(this);
			String subscriberUuid = settingsDao.getSubscriberUuid();
			String appUuid = settingsDao.getAppUuid();
			
			// The app UUID fills the format's placeholder, so the URL is specific to the app. The
			// subscriber UUID is passed to the helper separately.
			String subscriberUrl = String.format(subscriberUrlFmt, appUuid);
			
			success = SubscriberUpdateHelper.sendUpdateToServer(new Transport(this), bearerTokenUrl, secret, subscriberUrl, subscriberUuid, appUuid, subscriberScopeUpdateDetails);
			
			if (success) {
				Logger.d(TAG, "SBSupd has been sent to the backend");
			} else {
				Logger.d(TAG, "Could not send SBSupd to the backend");
			}
			
		} catch (SettingsException e) {
			// Settings could not be read; the update is not sent this time.
		}
        
        return success;
	}

	/**
	 * Checking whether it has changed.
	 * @param pref Shared pref object.
	 * @param hash Hash for check.
	 * @return Hash has changed or not.
	 */
	private boolean hasHashChanged(SharedPreferences pref, int hash) {
	    // A missing key counts as a change. The first run therefore sends even when the hash
	    // happens to equal the default 0 that getInt would return.
	    return !pref.contains(HASH_KEY) || pref.getInt(HASH_KEY, 0) != hash;
	}

	/**
	 *
	 * Clears saved hash for checking for updates here.
	 *
	 * @param context
	 */
	public static void clear(Context context) {

		// When SBS is disabled, the stored hash is left untouched.
		if (!context.getResources().getBoolean(R.bool.callator_enable_sbs)) {
			return;
		}

	    // commit() writes at once and removes every key in this file. The next run then finds no
	    // hash and sends.
	    getPreferences(context).edit().clear().commit();
	}
	
	/**
     * Performs whole cycle of SBSTService.
     */
	public static void track(Context context) {

		if (!context.getResources().getBoolean(R.bool.callator_enable_sbs)) {
			Logger.d(TAG, "Skipping SBST - disabled");
			return;
		}

		// Without the permission, no job is enqueued and the in-progress flag is left as it is.
		if (!CallatorPermissionUtil.hasPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
			return;
		}

		// compareAndSet lets only one caller move the flag from false to true. Repeated track()
		// calls therefore enqueue at most one job until onHandleWorkImpl resets the flag at its
		// end.
		if(IN_PROGRESS.compareAndSet(false, true)) {
			// Start the service doing the work
			enqueueWork(37, new Intent(context, SBSTService.class), SBSTService.class);
		} else {
			Logger.d(TAG, "Skipping SBST - in progress");
		}
	}
	
	@Override
	protected void onHandleWorkImpl(Intent intent) {

		if (!CallatorPermissionUtil.hasPermission(getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE)) {
			return;
		}

		List<SubscriptionInfo> subscriptionList;
		
		// From API level 22 the provider supplies the list. Below that, at most one entry is built
		// from the current network operator.
		if (Build.VERSION.SDK_INT >= 22){ 
			SubscriptionInfoProvider readySubscriptionInfoProvider = new SubscriptionInfoProvider();
			subscriptionList = readySubscriptionInfoProvider.getSubscriptions(this);
		} else {
			// Older API levels: fall back to the current network operator only.
			subscriptionList = new ArrayList<SubscriptionInfo>();
			TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);   
			
			String networkOperator = telMgr.getNetworkOperator();
			// With no network operator the list stays empty, and no update is sent.
			if(!TextUtils.isEmpty(networkOperator)) {
				SubscriptionInfo info = new SubscriptionInfo(0, "", networkOperator, 0, "", DeviceInfo.getImei(), DeviceInfo.getImsi());
				subscriptionList.add(info);
			}
		}
		
		// An empty list skips hashing and sending and leaves the stored hash as it is.
		if (subscriptionList.size() > 0){
			SubscriberUpdateDetails subscriberUpdateDetails = new SubscriberUpdateDetails();
			List<SubscriberUpdateDetailsSubscription> subscriptionsForJsonGen = new ArrayList<SubscriberUpdateDetailsSubscription>();
			// The encrypted list sits inside the details object, so the sent JSON is an object,
			// while the hashed JSON is a bare array.
			subscriberUpdateDetails.subscriptions = new ArrayList<SubscriberUpdateDetailsSubscription>();
			
			for(SubscriptionInfo subscriptionInfo : subscriptionList){
				SubscriberUpdateDetailsSubscription currentSubscriptionForServer = new SubscriberUpdateDetailsSubscription();
				currentSubscriptionForServer.opCoId = subscriptionInfo.getOpCoId();
				currentSubscriptionForServer.slotIndex = subscriptionInfo.getSlotIndex();
				// The flags are read for each subscription. When a flag is off, uuid1 or uuid2
				// stays null in both lists and Gson leaves it out by default. Turning a flag on or
				// off therefore changes the hash and causes a resend.
				if (getResources().getBoolean(R.bool.callator_enable_ext_sbs1)) {
					currentSubscriptionForServer.uuid1 = HeaderEncryptor.encrypt("imsi", subscriptionInfo.getImsi());
				}
				
				if (getResources().getBoolean(R.bool.callator_enable_ext_sbs2)) {
					currentSubscriptionForServer.uuid2 = HeaderEncryptor.encrypt("imei", subscriptionInfo.getImei()); 
				}
				subscriberUpdateDetails.subscriptions.add(currentSubscriptionForServer);
				// The second list holds the same fields with raw values. The hash follows changes
				// in the subscription data, not in the encrypted text.
				SubscriberUpdateDetailsSubscription subscriberUpdateDetailsSubscription = new SubscriberUpdateDetailsSubscription();
				subscriberUpdateDetailsSubscription.opCoId = subscriptionInfo.getOpCoId();
				subscriberUpdateDetailsSubscription.slotIndex = subscriptionInfo.getSlotIndex();
				
				if (getResources().getBoolean(R.bool.callator_enable_ext_sbs1)) {
					subscriberUpdateDetailsSubscription.uuid1 = subscriptionInfo.getImsi();
				}

				if (getResources().getBoolean(R.bool.callator_enable_ext_sbs2)) {
					subscriberUpdateDetailsSubscription.uuid2 = subscriptionInfo.getImei();
				}
				subscriptionsForJsonGen.add(subscriberUpdateDetailsSubscription);
			}
			Gson gson = new Gson();
			// Two lists give two JSON versions of the same data - encrypted and non-encrypted.
			String subscriptionNonEncryptedJson = gson.toJson(subscriptionsForJsonGen);
			
			String subscriberScopeUpdateDetailsEncryptedJson = gson.toJson(subscriberUpdateDetails);
			// String.hashCode gives an int, which fits the int preference compared in
			// hasHashChanged.
			int hash = subscriptionNonEncryptedJson.hashCode();
			// The hash of the non-encrypted JSON is compared
			Logger.d(TAG, "Checking for JSON (unencrypted version), hash: " + hash);
			
	        SharedPreferences pref = getPreferences(this);
	        boolean changed = hasHashChanged(pref, hash);
	        if (changed) {
	            Logger.d(TAG, "New hash, sending update... JSON (encrypted version): " + subscriberScopeUpdateDetailsEncryptedJson);
	            // The hash is saved only on success. After a failure the next run sees it as
	            // changed and sends again.
	            if (sendUpdate(subscriberScopeUpdateDetailsEncryptedJson)) {
	                saveHash(pref, hash);
	            }
	        } else {
	            Logger.d(TAG, "Old hash, skipping update.");
	        }
		} else {
			Logger.d(TAG, "Empty Slist, skipping update.");
		}
		// Resetting the flag here lets the next track() call enqueue a new job.
		IN_PROGRESS.set(false);
	}
	
	/**
     * Saving hash.
     * @param pref Shared pref object.
     * @param hash Hash for save.
     */
    private void saveHash(SharedPreferences pref, int hash) {
        // commit() writes synchronously on this worker thread before the job ends.
        pref.edit().putInt(HASH_KEY, hash).commit();
    }
    
    /**
     * Getting shared preferences.
     * @param context Current context.
     * @return Shared Preferences object.
     */
    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }
	
}
