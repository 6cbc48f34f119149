/*
 * Lists the kinds of device or app activity that can trigger an ad, each carrying a string value.
 * SHOW_ME_THE_OFFER, GALLERY and CM carry their own names, and every other constant carries a
 * decimal number built with Integer.toString.
 */
package com.callator.mobile.sdk.service.ad;

/**
 * Describes ad trigger type based on application activity.
 */
public enum AdTrigger {

  SHOW_ME_THE_OFFER("SHOW_ME_THE_OFFER"),
  EOC(Integer.toString(0)),
  SC(Integer.toString(19)),
  POWER_CHARGER(Integer.toString(3)),
  AIRPLANE_MODE(Integer.toString(4)),
  WIFI(Integer.toString(2)),
  GALLERY("GALLERY"),
  ROAMING(Integer.toString(5)),
  WIFI_TO_MOBILE(Integer.toString(6)),
  IN_APP(Integer.toString(8)),
  REBOOT(Integer.toString(12)),
  CM("CM"),
  UNINSTALL(Integer.toString(13)),
  UNLOCK(Integer.toString(11)),
  SMS(Integer.toString(9)),
  LOCK(Integer.toString(14)),
  IOS_ONLY_HOST_APP_INACTIVITY(Integer.toString(15)),
  WIFI_AVAILABLE(Integer.toString(16)),
  GEOFENCE(Integer.toString(23)),
  TIME_OF_DAY(Integer.toString(17));

  /**
   * Set once by the constructor and returned unchanged by getTriggerTypeValue. AdTriggerContext
   * parcels the constant name rather than this value.
   */
  private final String mTriggerTypeValue;

  private AdTrigger(String value) {
    this.mTriggerTypeValue = value;
  }

  /**
   * @return value identifying this trigger type.
   */
  public String getTriggerTypeValue() {
    return mTriggerTypeValue;
  }

}
