/*
 * Registers a phone state listener whose callbacks feed a CallInfoTracker, refresh cell info and
 * then hand the finished CallInfo to private handlers. Each handler leaves early when call ads are
 * skipped or the CallInfo is null. It then logs an AdTriggerEvent with the hashed other-party
 * number and, only if the account is activated, applies one ad rule to the call. Outgoing starts,
 * outgoing ends and incoming ends each get an event and a rule. Incoming starts are only recorded
 * in the tracker. The DAOs, tracker and listener exist only when the enabled flag was true at
 * construction.
 */
package com.callator.mobile.sdk.service.ad;

import android.Manifest;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.res.Resources;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.callator.mobile.dao.AdEventLogger;
import com.callator.mobile.dao.NumberAdRulesDao;
import com.callator.mobile.dao.guard.ListenerGuard;
import com.callator.mobile.features.callinfo.CallInfo;
import com.callator.mobile.features.callinfo.CallInfoTracker;
import com.callator.mobile.features.cellinfo.CellInfoService;
import com.callator.mobile.model.ad.trigger.events.AdTriggerEvent;
import com.callator.mobile.model.ad.trigger.events.AdTriggerEventType;
import com.callator.mobile.model.eocrules.rules.IncomingCallRule;
import com.callator.mobile.model.eocrules.rules.OutgoingCallStartRule;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.exception.DbOpenException;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.permissions.CallatorPermissionUtil;
import com.callator.mobile.sdk.utils.CallatorDebugNotificationHelper;
import com.callator.mobile.sdk.utils.PackageManagerHelper;
import com.callator.mobile.utils.AppUtils;
import com.callator.mobile.utils.StringUtils;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

/**
 * Turns phone call state changes into ad trigger events and per-call ad rules. All of this happens
 * only if CallatorService was enabled when the object was built.
 */
public class EOCLogic {

  protected static final String TAG = "EOCLogic";
  /**
   * Read once in the constructor. Later changes to CallatorService.isEnabled do not affect this
   * instance.
   */
  private final boolean enabled;
  /**
   * Created only when enabled. ensureListening registers it with the TelephonyManager.
   */
  private PhoneCallStateListener phoneCallStateListener = null;
  /**
   * Becomes true only after a successful registration, so ensureListening never registers the
   * listener twice.
   */
  private boolean listening = false;
  private final Context context;

  /**
   * Holds the current call's CallInfo. Each callback calls a start or finish method first and then
   * reads getCallInfo.
   */
  private CallInfoTracker callTracker;

  /**
   * These three DAOs are created after ensureListening in the constructor and stay null when the
   * instance is disabled.
   */
  private SubscriberSettingsDao settingsDao;
  private NumberAdRulesDao numberAdRulesDao;
  private AdEventLogger adEventLogger;

  public EOCLogic(final Context context) {
    Logger.info(TAG, "onCreate");

    enabled = CallatorService.isEnabled();
    this.context = context;

    if (enabled) {
      callTracker = new CallInfoTracker();

      // Captured by the anonymous listener so each start and finish call can record the current
      // network operator name.
      final TelephonyManager telephonyManager = (TelephonyManager) context
          .getSystemService(Context.TELEPHONY_SERVICE);
      phoneCallStateListener = new PhoneCallStateListener(context) {

        @Override
        public void onOutgoingCallStarted(String number) {
          // Dialing the debug code only posts a notification and returns before the guard or the
          // tracker run, so it never becomes a tracked call.
          if (isDebugDialerCode(number)) {
            try {
                CallatorDebugNotificationHelper.sendNotification(context.getApplicationContext(), 123,
                        "Acme DEBUG", "Requested Acme DEBUG info");
            } catch (PackageManagerHelper.ApplicationInfoNotAvailableException e) {
                Logger.logException(e);
            }
            return;
          }
          // The guard is checked before the tracker, so a blocked call leaves no trace in the call
          // tracker.
          if (ListenerGuard.isBlocked(context.getApplicationContext(), TAG)) {
            return;
          }

          // The call must be started before getCallInfo below so the returned info describes this
          // call.
          callTracker.startOutgoingCall(number, telephonyManager.getNetworkOperatorName());

          CellInfoService.getInstance().getTracker().update();

          // checkAccountState only logs; execution continues to the start handler whatever the
          // account state.
          checkAccountState(callTracker.getCallInfo());

            CallInfo callInfo = callTracker.getCallInfo();

            EOCLogic.this.onOutgoingCallStarted(callInfo);
        }

        @Override
        public void onOutgoingCallFinished(String number) {
          // Returns without work so a debug-code call has no finish either, matching its skipped
          // start.
          if (isDebugDialerCode(number)) {
            return;
          }
          if (ListenerGuard.isBlocked(context.getApplicationContext(), TAG)) {
            return;
          }
          // Order matters: cell info is refreshed, the call is finished, then the cell tracker is
          // attached to the finished CallInfo before the handler reads it.
          CellInfoService.getInstance().getTracker().update();

          callTracker.finishOutgoingCall(number, telephonyManager.getNetworkOperatorName());

          CallInfo callInfo = callTracker.getCallInfo();

          CellInfoService.getInstance().getTracker().attachTo(callInfo);

          onOutgoingCallEnded(callInfo);
        }

        @Override
        public void onIncomingCallStarted(String number) {
          if (isDebugDialerCode(number)) {
            return;
          }
          if (ListenerGuard.isBlocked(context.getApplicationContext(), TAG)) {
            return;
          }
          // Only records the start in the tracker. Unlike outgoing starts, no event is logged and
          // no rule is applied here.
          callTracker.startIncomingCall(number, telephonyManager.getNetworkOperatorName());

          CellInfoService.getInstance().getTracker().update();
        }

        @Override
        public void onIncomingCallFinished(String number) {
          if (isDebugDialerCode(number)) {
            return;
          }
          if (ListenerGuard.isBlocked(context.getApplicationContext(), TAG)) {
            return;
          }
          CellInfoService.getInstance().getTracker().update();

          callTracker.finishIncomingCall(number, telephonyManager.getNetworkOperatorName());

          CallInfo callInfo = callTracker.getCallInfo();

          CellInfoService.getInstance().getTracker().attachTo(callInfo);

          onIncomingCallEnded(callInfo);
        }
      };

      // Called from the constructor. Without the phone state permission nothing is registered, and
      // a later ensureListening call can retry.
      ensureListening(context);

      // dependencies
      settingsDao = new SubscriberSettingsDao(context);
      numberAdRulesDao = new NumberAdRulesDao(context);
      adEventLogger = new AdEventLogger(context);

    }
  }

  /**
   * Registers for call state changes at most once. If READ_PHONE_STATE is missing it logs the fact
   * and leaves listening false, so a later call can retry.
   */
  public void ensureListening(final Context context) {
    if (!listening) {
      if (CallatorPermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        listening = true;
        Logger.debug(TAG, "Started listening");
      } else {
        Logger.debug(TAG, "Skipping listening due to missing permission");
      }
    } else {
      Logger.debug(TAG, "Already listening");
    }
  }

  /**
   * Both job callbacks only return the enabled flag captured at construction.
   */
  public boolean onStartJob(JobParameters jobParameters) {
    Logger.debug(TAG, "onStartJob");
    return enabled;
  }

  public boolean onStopJob(JobParameters jobParameters) {
    Logger.debug(TAG, "onStopJob");
    return enabled;
  }

  /**
   * The event is logged before the activation check, so calls on a non-activated account are still
   * recorded; only the rule is withheld.
   */
  private void onIncomingCallEnded(CallInfo callInfo) {

    if (AppUtils.shouldSkipCallAds()) {
      return;
    }

    if (callInfo == null) {
      Logger.warn(TAG, "CallInfo is null - no ad will be shown.");
      return;
    }

    AdTriggerEvent adTriggerEvent;

    // incoming call end event
    adTriggerEvent = new AdTriggerEvent(AdTriggerEventType.INCOMING_CALL_ENDED);

    // Duration goes in as decimal text, for example 65000 ms becomes "65000".
    adTriggerEvent.addParam("param0",
        String.valueOf(callInfo.getCallDurationInMillis()));
    // Only a hash of the other party's number is stored in the event, not the number itself.
    adTriggerEvent.addParam("terminationUuid",
        StringUtils.hash(callInfo.getOtherPartyNumber()));

    adEventLogger.addEvent(adTriggerEvent);

    try {
      if (!settingsDao.isActivated()) {
        Logger.info(TAG, "Account is not activated; no ad will be shown.");
        return;
      }

      // A SettingsException from the activation check or the rule is swallowed, so no rule runs
      // and no error surfaces.
      new IncomingCallRule().getRule().apply(context, callInfo);
    } catch (SettingsException e) {
      // ignored
    }

  }

  /**
   * Unlike the incoming handler, the no-ads list is checked before logging, so those calls produce
   * neither an event nor a rule. The rule is looked up per number.
   */
  private void onOutgoingCallEnded(CallInfo callInfo) {

    if (AppUtils.shouldSkipCallAds()) {
      return;
    }

    if (callInfo == null) {
      Logger.warn(TAG, "CallInfo is null - no ad will be shown.");
      return;
    }

    String otherPartyNumber = callInfo.getOtherPartyNumber();

    if (isNoAdsNumber(otherPartyNumber)) {
      return;
    }

    AdTriggerEvent adTriggerEvent;

    // outgoing call end event
    adTriggerEvent = new AdTriggerEvent(AdTriggerEventType.OUTGOING_CALL_ENDED);
    adTriggerEvent.addParam("param0",
        String.valueOf(callInfo.getCallDurationInMillis()));
    adTriggerEvent.addParam("terminationUuid",
        StringUtils.hash(callInfo.getOtherPartyNumber()));

    adEventLogger.addEvent(adTriggerEvent);

    try {

      if (!settingsDao.isActivated()) {
        Logger.info(TAG, "Account is not activated; no ad will be shown.");
        return;
      }

      // The rule comes from the number-specific lookup. A DbOpenException, like a
      // SettingsException, is swallowed and ends the handler quietly.
      numberAdRulesDao.findByNumber(otherPartyNumber).getRule().apply(context, callInfo);

    } catch (SettingsException e) {
      // ignored
    } catch (DbOpenException e) {
      // ignored
    }

  }

  /**
   * Logs only the hashed number, with no duration, and does not consult the no-ads list.
   */
  private void onOutgoingCallStarted(CallInfo callInfo) {

    if (AppUtils.shouldSkipCallAds()) {
      return;
    }

    if (callInfo == null) {
      Logger.warn(TAG, "CallInfo is null - no ad will be shown.");
      return;
    }

    AdTriggerEvent adTriggerEvent;

    // outgoing call start event
    adTriggerEvent = new AdTriggerEvent(AdTriggerEventType.OUTGOING_CALL_START);
    adTriggerEvent.addParam("terminationUuid",
        StringUtils.hash(callInfo.getOtherPartyNumber()));

    adEventLogger.addEvent(adTriggerEvent);

    try {

      if (!settingsDao.isActivated()) {
        Logger.info(TAG, "Account is not activated; no ad will be shown.");
        return;
      }

      // Applies one fixed rule for every outgoing start instead of a per-number lookup.
      new OutgoingCallStartRule().getRule().apply(context, callInfo);

    } catch (SettingsException e) {
      // ignored
    }

  }

  /**
   * Only logs the account state. It does not stop the caller from going on to
   * onOutgoingCallStarted.
   */
  private void checkAccountState(CallInfo callInfo) {
    try {
      // Checks activation and the killed state together, whereas the handlers check only
      // isActivated.
      boolean activatedAndNotKilled = settingsDao.isActivatedAndNotKilled();

      if (!activatedAndNotKilled) {
        Logger.info(TAG, "Account is not activated or apk blocked; no ad will be shown.");
        return;
      }

      if (callInfo == null) {
        Logger.warn(TAG, "CallInfo is null");
      }

    } catch (SettingsException e) {
      // ignored
    }

  }

  /**
   * Null or empty numbers return false before any resources load. Matching is exact string
   * equality, so a number written in another format, for example with a leading plus sign, does
   * not match.
   */
  private boolean isNoAdsNumber(String phoneNumber) {

    if (StringUtils.isEmpty(phoneNumber)) {
      return false;
    }

    Resources res = context.getResources();
    String[] noAdsNumbers = res.getStringArray(R.array.callator_no_ads_numbers);

    for (int i = 0; i < noAdsNumbers.length; i++) {
      if (noAdsNumbers[i].equals(phoneNumber)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Check whether the given dialer number is the code for requesting debug info
   */
  private boolean isDebugDialerCode(String number) {
    // The debug code is recognised only when the callator_debug_screen resource flag is set.
    if (!context.getResources().getBoolean(R.bool.callator_debug_screen)) {
      return false;
    }

    // A null number can never be the debug code.
    if (number == null) {
      return false;
    }
    
    // Case-insensitive comparison against one fixed dialer code.
    return number.equalsIgnoreCase("**62363");
  }

}
