/*
 * Exposes device and app helpers to React Native JavaScript under the module name NativeUtils.
 * Each @ReactMethod runs when called from JavaScript and answers through a Promise or a success
 * and error Callback pair. The badge count is the only state kept here: setBadgeCount writes it to
 * a private SharedPreferences file opened in the constructor, and getBadgeCount reads it back.
 * Root, certificate and signature requests are passed straight to the app's Utils class.
 */
package net.solroza.dialogsc.utils;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

class NativeUtilsModule extends ReactContextBaseJavaModule {

    private static final String LOG_TAG = "NATIVEUTILS";
    private final ReactApplicationContext reactContext;
    /**
     * Changing the key or the file name loses access to counts already stored, and getBadgeCount
     * then returns -1.
     */
    private final String badgeCountKey = "BadgeCount";
    private final String preferencesFile = "BadgeCountFile";
    private final SharedPreferences sharedPreferences;

    public NativeUtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Opened once per module instance; MODE_PRIVATE keeps the file readable only by this app.
        sharedPreferences = reactContext.getSharedPreferences(preferencesFile, Context.MODE_PRIVATE);
    }

    @Override
    @NonNull
    public String getName() {
        // JavaScript finds this module as NativeModules.NativeUtils, so renaming it breaks those
        // lookups.
        return "NativeUtils";
    }

    /**
     * Never rejects: before Android 12 there is no exact-alarm permission to check, so it resolves
     * true, and on Android 12 and later a missing AlarmManager or any exception also resolves
     * true.
     */
    @ReactMethod
    public void canScheduleExactAlarms(Promise promise) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AlarmManager alarmManager = (AlarmManager) getReactApplicationContext().getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    promise.resolve(alarmManager.canScheduleExactAlarms());
                }
                else {
                    promise.resolve(true);
                }
            }
            else {
                promise.resolve(true);
            }
        } catch (Exception e) {
            Log.i(LOG_TAG, "Error checking SCHEDULE_EXACT_ALARM permission: " + e.toString());
            promise.resolve(true);
        }
    }

    /**
     * Resolves with the value of Utils.isRooted for the application context; exceptions from that
     * call are not caught here.
     */
    @ReactMethod
    public void ci(Promise promise) {
        promise.resolve(net.solroza.dialogsc.Utils.isRooted(getReactApplicationContext()));
    }

    /**
     * appName and both callbacks go straight to Utils.getServerCertificateHashes, which decides
     * which callback fires.
     */
    @ReactMethod
    public void gck(String appName, Callback successCallback, Callback errorCallback) {
        net.solroza.dialogsc.Utils.getServerCertificateHashes(appName , successCallback, errorCallback);
    }

    /**
     * Resolves -1 when no count has been stored yet, otherwise the last value saved by
     * setBadgeCount.
     */
    @ReactMethod
    public void getBadgeCount(Promise promise) {
        try {
            promise.resolve(sharedPreferences.getInt(badgeCountKey, -1));
        } catch (Exception e) {
            Log.i(LOG_TAG, e.toString());
            promise.reject(e);
        }
    }

    /**
     * AsyncTask keeps the advertising ID lookup off the main thread, where the Play services
     * client must not be called; onPostExecute then resolves on the main thread.
     */
    @ReactMethod
    public void getIDFA(final Promise promise) {
        new AsyncTask<Void, Void, String>() {

            @Override
            public String doInBackground(Void... params) {
                String adId = null;
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getReactApplicationContext());
                } catch (Exception e ) {
                    Log.i(LOG_TAG, e.toString());
                    promise.reject(e);
                }
                // When getAdvertisingIdInfo fails, adInfo stays null, so this step fails too and
                // adId is still null when onPostExecute runs.
                try {
                    adId = adInfo.getId();
                } catch (Exception e) {
                    Log.i(LOG_TAG, e.toString());
                    promise.reject(e);
                }
                return adId;
            }

            @Override
            public void onPostExecute(String adId) {
                promise.resolve(adId);
            }
        }.execute();
    }

    /**
     * Reports up to two subscriber ID prefixes, one per SIM slot, as an array through
     * successCallback. A missing READ_PHONE_STATE permission or any failure on slot 0, such as an
     * empty slot making getActiveSubscriptionInfoForSimSlotIndex return null, sends only the
     * exception message to errorCallback.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @ReactMethod
    public void getIMSIList(Callback successCallback, Callback errorCallback) {
        try {

            if (ContextCompat.checkSelfPermission(getReactApplicationContext(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                throw new Exception("no permission");
            }

            TelephonyManager tm = (TelephonyManager) getReactApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

            String sim1 = null;
            String sim2  = null;

            // the first slot is required; a failure here is reported as an error
            int subId1 = SubscriptionManager.from(getReactApplicationContext()).getActiveSubscriptionInfoForSimSlotIndex(0).getSubscriptionId();
            // getSubscriberId(int) is looked up by reflection and reused for both slots.
            Method getSubscriberId = Class.forName("android.telephony.TelephonyManager").getMethod("getSubscriberId", int.class);
            String subscriberId1 = (String) getSubscriberId.invoke(tm, subId1);
            // Keeps at most the first 5 characters: "123456789012345" becomes "12345", and a
            // shorter string is kept whole.
            sim1 = subscriberId1.substring(0, Math.min(subscriberId1.length(), 5));
            Log.i(LOG_TAG, "subscriberId for sim slot one : " + sim1);

            // the second slot is optional
            try {
                // Any failure for slot 1, including an empty slot, leaves sim2 null, so the array
                // holds only the slot 0 value.
                int subId2 = SubscriptionManager.from(getReactApplicationContext()).getActiveSubscriptionInfoForSimSlotIndex(1).getSubscriptionId();
                String subscriberId2 = (String) getSubscriberId.invoke(tm, subId2);
                sim2 = subscriberId2.substring(0, Math.min(subscriberId2.length(), 5));
                Log.i(LOG_TAG, "subscriberId for sim slot two : " + sim2);
            }
            catch (Exception ignored) { }

            // sim1 always comes first, followed by sim2 when present.
            WritableArray imsiList = new WritableNativeArray();
            imsiList.pushString(sim1);
            if (sim2 != null) {
                imsiList.pushString(sim2);
            }
            successCallback.invoke(imsiList);

        } catch (Exception e) {
            Log.i(LOG_TAG, e.toString());
            errorCallback.invoke(e.getMessage());
        }
    }

    /**
     * Stores nothing; it resolves with whatever Utils.getAppSignature returns for the application
     * context.
     */
    @ReactMethod
    public void setAppToken(Promise promise){
        promise.resolve(net.solroza.dialogsc.Utils.getAppSignature(getReactApplicationContext()));
    }

    /**
     * Updates the launcher badge first and then saves the count, so if ShortcutBadger throws, the
     * count is not saved and the error is only logged. apply() writes to disk asynchronously, but
     * getBadgeCount sees the new value at once.
     */
    @ReactMethod
    public void setBadgeCount(int badgeCount) {
        try {
            ShortcutBadger.applyCount(getReactApplicationContext(), badgeCount);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(badgeCountKey, badgeCount);
            editor.apply();
        } catch (Exception e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    /**
     * Resolves true only when the recorded installer is one of the two listed packages; a null
     * installer resolves false.
     */
    @ReactMethod
    public void verifyInstallerId(Promise promise) {
        try {
            List installers = new ArrayList<String>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
            String installerId = reactContext.getPackageManager().getInstallerPackageName(reactContext.getPackageName());
            if (installerId != null && installers.contains(installerId)) {
                promise.resolve(true);
            }
            else {
                promise.resolve(false);
            }
        } catch (Exception e) {
            Log.i(LOG_TAG, e.toString());
        }
    }
}
