/*
 * Holds the details of one ad trigger: which AdTrigger fired, plus whatever data that event
 * supplies, such as call details, Wi-Fi names, a package name, a campaign id, SMS data or ad
 * filter settings. Each static valueOf factory sets the trigger and only the fields its event
 * provides, leaving the rest null. The public GetAdParams constructor fills the filter fields
 * instead. After construction only presentationId and smsData can still change, through their
 * setters. The object is Parcelable, so writeToParcel and the Parcel constructor must read and
 * write the same fields in the same order.
 */
package com.callator.mobile.sdk.service.ad;

import android.os.Parcel;
import android.os.Parcelable;

import com.callator.mobile.features.callinfo.CallDirection;
import com.callator.mobile.features.callinfo.CallInfo;
import com.callator.mobile.sdk.GetAdParams;
import com.callator.mobile.sdk.model.SMSData;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Context for one ad trigger
 * 
 */
public class AdTriggerContext implements Parcelable {

  /**
   * Must not be null when parceling, because writeToParcel calls trigger.toString() without a
   * check.
   */
  private AdTrigger trigger;
  private CallDirection callDirection;
  private UUID callUuid;
  private String callOtherPartyNumber;
  /**
   * Filled either from CallInfo by the EOC and SC factories or from GetAdParams.getCallDuration by
   * the public constructor.
   */
  private Long callDurationInMillis;
  private String wifiSsid;
  private String filterPhoneNumber;
  private String[] filterTags;
  /**
   * Boxed so that "never set" stays distinct from false inside the object and in the parcel.
   * getAllFilterTagsMustMatch maps null to false.
   */
  private Boolean allFilterTagsMustMatch;
  private Long campaignId;
  private String packageName;
  private SMSData smsData;
  /**
   * After a parcel round trip this is never null. A null list is written as an empty list and read
   * back as one.
   */
  private ArrayList<String> availableWifiSids;

  /**
   * No factory sets this; it only changes through setPresentationId after creation, and it travels
   * in the parcel as the last value.
   */
  private String presentationId;

  /**
   * Passes a null GetAdParams, so no filter fields are copied and only the trigger is set.
   */
  private AdTriggerContext(AdTrigger trigger) {
    this(trigger, null);
  }

  public static final AdTriggerContext valueOfShowAdAfterAirplaneEvent() {
    return new AdTriggerContext(AdTrigger.AIRPLANE_MODE);
  }

  public static final AdTriggerContext valueOfShowAdAfterCmEvent(Long campaignId) {
    AdTriggerContext adTriggerContext = new AdTriggerContext(AdTrigger.CM);
    adTriggerContext.campaignId = campaignId;
    return adTriggerContext;
  }

  /**
   * Copies four call fields straight from callInfo, so callInfo must not be null or the first
   * getter throws.
   */
  public static final AdTriggerContext valueOfShowAdAfterEoc(CallInfo callInfo) {
    AdTriggerContext adTriggerContext = new AdTriggerContext(AdTrigger.EOC);
    adTriggerContext.callUuid = callInfo.getUuid();
    adTriggerContext.callDirection = callInfo.getCallDirection();
    adTriggerContext.callDurationInMillis = callInfo.getCallDurationInMillis();
    adTriggerContext.callOtherPartyNumber = callInfo.getOtherPartyNumber();
    return adTriggerContext;
  }
  
  public static final AdTriggerContext valueOfShowAdAfterGalleryEvent(Long campaignId) {
    AdTriggerContext adTriggerContext = new AdTriggerContext(AdTrigger.GALLERY);
    adTriggerContext.campaignId = campaignId;
    return adTriggerContext;
  }
  
  public static final AdTriggerContext valueOfShowAdAfterGeofenceEvent() {
    return new AdTriggerContext(AdTrigger.GEOFENCE);
  }
  
  public static final AdTriggerContext valueOfShowAdAfterLockEvent() {
    return new AdTriggerContext(AdTrigger.LOCK);
  }

  public static final AdTriggerContext valueOfShowAdAfterPowerChargerEvent() {
    return new AdTriggerContext(AdTrigger.POWER_CHARGER);
  }
  
  public static final AdTriggerContext valueOfShowAdAfterRebootEvent() {
    return new AdTriggerContext(AdTrigger.REBOOT);
  }
  
  public static final AdTriggerContext valueOfShowAdAfterRoamingEvent() {
    return new AdTriggerContext(AdTrigger.ROAMING);
  }

  /**
   * Same copying as the EOC factory; only the trigger differs.
   */
  public static final AdTriggerContext valueOfShowAdAfterSc(CallInfo callInfo) {
    AdTriggerContext adTriggerContext = new AdTriggerContext(AdTrigger.SC);
    adTriggerContext.callUuid = callInfo.getUuid();
    adTriggerContext.callDirection = callInfo.getCallDirection();
    adTriggerContext.callDurationInMillis = callInfo.getCallDurationInMillis();
    adTriggerContext.callOtherPartyNumber = callInfo.getOtherPartyNumber();
    return adTriggerContext;
  }


  public static final AdTriggerContext valueOfShowAdAfterShowMeTheOfferEvent() {
    return new AdTriggerContext(AdTrigger.SHOW_ME_THE_OFFER);
  }

  /**
   * Goes through the public constructor, so phone number, tags, match flag, duration and direction
   * come from getAdParams.
   */
  public static final AdTriggerContext valueOfShowAdAfterShowMeTheOfferEvent(GetAdParams getAdParams) {
    return new AdTriggerContext(AdTrigger.SHOW_ME_THE_OFFER, getAdParams);
  }

  /**
   * Uses the public setter rather than a direct field write; both store the same reference.
   */
  public static final AdTriggerContext valueOfShowAdAfterSmsEvent(SMSData smsData) {
    AdTriggerContext adTriggerContext = new AdTriggerContext(AdTrigger.SMS);
    adTriggerContext.setSmsData(smsData);
    return adTriggerContext;
  }
  
  public static final AdTriggerContext valueOfShowAdAfterTimeOfDayEvent() {
    return new AdTriggerContext(AdTrigger.TIME_OF_DAY);
  }

  public static final AdTriggerContext valueOfShowAdAfterUninstallEvent(String packageName) {
    AdTriggerContext adTriggerContext = new AdTriggerContext(AdTrigger.UNINSTALL);
    adTriggerContext.packageName = packageName;
    return adTriggerContext;
  }

  public static final AdTriggerContext valueOfShowAdAfterUnlockEvent() {
    return new AdTriggerContext(AdTrigger.UNLOCK);
  }
  
  public static final AdTriggerContext valueOfShowAdAfterWifiAvailableEvent(ArrayList<String> availableWifiSids) {
    AdTriggerContext adTriggerContext = new AdTriggerContext(AdTrigger.WIFI_AVAILABLE);
    adTriggerContext.availableWifiSids = availableWifiSids;
    return adTriggerContext;
  }

  public static final AdTriggerContext valueOfShowAdAfterWifiEvent(String wifiSsid) {
    AdTriggerContext adTriggerContext = new AdTriggerContext(AdTrigger.WIFI);
    adTriggerContext.wifiSsid = wifiSsid;
    return adTriggerContext;
  }
  
  public static final AdTriggerContext valueOfShowAdAfterWifiToMobileEvent() {
    return new AdTriggerContext(AdTrigger.WIFI_TO_MOBILE);
  }


  /**
   * Produces an EOC context with no call fields, unlike valueOfShowAdAfterEoc. getCallUUID,
   * getCallDirection and the other call getters then return null.
   */
  public static final AdTriggerContext valueOfShowAnimatedGifAfterEoc() {
    return new AdTriggerContext(AdTrigger.EOC);
  }

  /**
   * Identical result to valueOfShowAnimatedGifAfterEoc: an EOC trigger with every other field
   * null.
   */
  public static final AdTriggerContext valueOfShowWebmAfterAdEoc() {
    return new AdTriggerContext(AdTrigger.EOC);
  }

  public AdTrigger getAdTrigger() {
    return trigger;
  }

  public boolean getAllFilterTagsMustMatch() {
    // Unboxes with a null default. For example, a context built by any factory except the
    // GetAdParams one returns false here.
    return (allFilterTagsMustMatch == null) ? false : allFilterTagsMustMatch;
  }

  public ArrayList<String> getAvailableWifiSids() {
    return availableWifiSids;
  }

  public CallDirection getCallDirection() {
    return callDirection;
  }

  public Long getCallDurationInMillis() {
    return callDurationInMillis;
  }

  public String getCallOtherPartyNumber() {
    return callOtherPartyNumber;
  }

  public UUID getCallUUID() {
    return callUuid;
  }

  public Long getCampaignId() {
    return campaignId;
  }

  /**
   * @return Null unless the context was created with {@link GetAdParams}.
   */
  public String getFilterPhoneNumber() {
    return filterPhoneNumber;
  }

  public String[] getFilterTags() {
    return filterTags;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getPresentationId() {
    return presentationId;
  }
  
  public SMSData getSmsData() {
    return smsData;
  }
  
  public String getWifiSsid() {
    return wifiSsid;
  }

  public void setPresentationId(String presentationId) {
    this.presentationId = presentationId;
  }
  
  public void setSmsData(SMSData smsData) {
    this.smsData = smsData;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes the enum constant name, not getTriggerTypeValue, and the Parcel constructor reads it
    // back with AdTrigger.valueOf. EOC therefore travels as "EOC", not as its numeric value.
    dest.writeString(trigger.toString());
    // UUID and CallDirection are turned into strings so writeValue can encode them or a null. The
    // reader parses each string back only when it is non-null.
    if (callUuid == null) {
      dest.writeValue(null);
    } else {
      dest.writeValue(callUuid.toString());
    }
    if (callDirection == null) {
      dest.writeValue(null);
    } else {
      dest.writeValue(callDirection.toString());
    }
    dest.writeValue(callOtherPartyNumber);
    dest.writeValue(callDurationInMillis);
    dest.writeValue(wifiSsid);
    dest.writeValue(filterPhoneNumber);
    // The array is written with writeStringArray, not writeValue, so the reader must use
    // createStringArray at exactly this position.
    dest.writeStringArray(filterTags);
    dest.writeValue(allFilterTagsMustMatch);
    dest.writeValue(campaignId);
    dest.writeValue(packageName);
    // The nested SMSData is written with the same flags. The reader uses SMSData's class loader to
    // rebuild it.
    dest.writeParcelable(smsData, flags);
    // Swaps a null list for an empty one so writeStringList always gets a list. The reader can
    // then fill a fresh list without a null case.
    dest.writeStringList((availableWifiSids == null) ? new ArrayList<String>() : availableWifiSids);
    dest.writeValue(presentationId);
  }

  /**
   * When getAdParams is null only the trigger is set, which is what the private constructor relies
   * on.
   */
  public AdTriggerContext(AdTrigger trigger, GetAdParams getAdParams) {

    this.trigger = trigger;

    if (getAdParams != null) {
      this.filterPhoneNumber = getAdParams.getPhoneNumber();
      this.filterTags = getAdParams.getTags();
      this.allFilterTagsMustMatch = getAdParams.getAllTagsMustMatch();
      // Fills the same duration and direction fields that the call factories take from CallInfo,
      // so readers cannot tell which source set them.
      this.callDurationInMillis = getAdParams.getCallDuration();
      this.callDirection = getAdParams.getCallDirection();
    }
  }

  public AdTriggerContext(Parcel in) {

    // Must mirror writeToParcel's order field by field. An unknown name makes Enum.valueOf throw
    // IllegalArgumentException.
    this.trigger = AdTrigger.valueOf(in.readString());
    // readValue returns Object, so each value is cast back to the type writeToParcel stored:
    // String for UUID and direction, Long, Boolean and so on.
    String callUuidString = (String) in.readValue(String.class.getClassLoader());
    if (callUuidString != null) {
      this.callUuid = UUID.fromString(callUuidString);
    }
    String callDirectionString = (String) in.readValue(String.class.getClassLoader());
    if (callDirectionString != null) {
      this.callDirection = CallDirection.valueOf(callDirectionString);
    }
    this.callOtherPartyNumber = (String) in.readValue(String.class.getClassLoader());
    this.callDurationInMillis = (Long) in.readValue(Long.class.getClassLoader());
    this.wifiSsid = (String) in.readValue(String.class.getClassLoader());
    this.filterPhoneNumber = (String) in.readValue(String.class.getClassLoader());
    this.filterTags = in.createStringArray();
    this.allFilterTagsMustMatch = (Boolean) in.readValue(Boolean.class.getClassLoader());
    this.campaignId = (Long) in.readValue(Long.class.getClassLoader());
    this.packageName = (String) in.readValue(String.class.getClassLoader());
    this.smsData = (SMSData) in.readParcelable(SMSData.class.getClassLoader());
    // readStringList fills an existing list, so a new list is created first. The result is empty,
    // not null, when an empty list was written.
    this.availableWifiSids = new ArrayList<String>();
    in.readStringList(availableWifiSids);
    this.presentationId = (String) in.readValue(String.class.getClassLoader());
  }

  /**
   * Android rebuilds parcelled instances through this static CREATOR, which delegates to the
   * Parcel constructor.
   */
  public static final Creator<AdTriggerContext> CREATOR = new Creator<AdTriggerContext>() {

    @Override
    public AdTriggerContext createFromParcel(Parcel source) {
      return new AdTriggerContext(source);
    }

    @Override
    public AdTriggerContext[] newArray(int size) {
      return new AdTriggerContext[size];
    }
  };


  /** Ads that the user asked for (show me the offer, the gallery) are never held back. */
  public boolean isExemptFromThrottling() {
    // Exactly two triggers return true. For example, an SMS or EOC context returns false.
    return trigger == AdTrigger.SHOW_ME_THE_OFFER || trigger == AdTrigger.GALLERY;
  }
}
