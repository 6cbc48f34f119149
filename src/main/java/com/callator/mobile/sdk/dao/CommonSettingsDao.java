/*
 * Stores SDK-wide counters, flags and the client upgrade prompt in the shared settings store,
 * under keys formed from the "CMS" prefix and an index, plus a per-ad-group event date under
 * unprefixed keys built from a format string. The counters go through incrementAndGet, which
 * reads, adds one, writes and returns the new value. The upgrade prompt is written as three
 * separate strings and is only rebuilt into a filled element when all three are present.
 */
package com.callator.mobile.sdk.dao;

import android.content.Context;

import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.soap.element.ClientUpgradeDetailsElement;

import java.util.Date;

public class CommonSettingsDao extends SettingsDao {
    public static final String PREFIX = "CMS";

    private static final int KEY_TAP_TO_ENGAGE_COUNT = 0;
    private static final int KEY_SWIPE_TO_SEE_NEXT_OFFER_COUNT = 1;
    private static final int KEY_FAVOURITE_BUTTON_TAPS_COUNT = 2;
    private static final int KEY_SLOT_3 = 3;
    private static final int KEY_CLIENT_UPGRADE_DETAILS_1 = 4;
    private static final int KEY_CLIENT_UPGRADE_DETAILS_2 = 5;
    private static final int KEY_CLIENT_UPGRADE_DETAILS_3 = 6;
    private static final int KEY_TRIGGER_FILTERING_ENABLED = 7;
    private static final int KEY_TRIGGER_FILTERING_ALLOWED_TRIGGERS = 8;
    private static final int KEY_SLOT_9 = 9;
    private static final int KEY_SLOT_10 = 10;

    /**
     * String.format fills in the group id, so group "42" maps to key AD_GROUP_LAST_EVENT_DATE_42;
     * these keys bypass getKey and carry no CMS prefix.
     */
    private static final String AD_GROUP_LAST_EVENT_DATE_KEY_FORMAT = "AD_GROUP_LAST_EVENT_DATE_%s";

    public CommonSettingsDao(Context context) {
        super(context);
    }

    public ClientUpgradeDetailsElement getClientUpgradeDetials() throws SettingsException {
        String promptTitle = getString(KEY_CLIENT_UPGRADE_DETAILS_1, null);
        String promptMessage = getString(KEY_CLIENT_UPGRADE_DETAILS_2, null);
        String promptButton = getString(KEY_CLIENT_UPGRADE_DETAILS_3, null);

        ClientUpgradeDetailsElement details;

        // Every branch builds a fresh element, which is filled only when title, message and button
        // are all stored; otherwise an empty element is returned, never null.
        if (promptTitle == null) {
            details = new ClientUpgradeDetailsElement();
        } else if (promptButton == null) {
            details = new ClientUpgradeDetailsElement();
        } else if (promptMessage == null) {
            details = new ClientUpgradeDetailsElement();
        } else {
            details = new ClientUpgradeDetailsElement();
            details.setPromptTitle(promptTitle);
            details.setPromptMessage(promptMessage);
            details.setPromptButton(promptButton);
        }

        return details;
    }

    public Date getLastEventDateForGroup(String adGroupId) throws SettingsException {
        long time = getLong(String.format(AD_GROUP_LAST_EVENT_DATE_KEY_FORMAT, adGroupId), 0);

        // A stored 0 and a missing key both read as 0 and map to null, so a date at epoch
        // millisecond zero cannot be told apart from no date.
        return time == 0 ? null : new Date(time);
    }

    public String getTriggerFilteringAllowedTriggers() throws SettingsException {
        return getString(KEY_TRIGGER_FILTERING_ALLOWED_TRIGGERS, null);
    }

    /**
     * Each tap adds one to the stored count; a missing count starts from 0, so the first call
     * returns 1.
     */
    public int incrementAndGetFavouriteButtonTaps() throws SettingsException {
        return incrementAndGet(KEY_FAVOURITE_BUTTON_TAPS_COUNT);
    }

    public int incrementAndGetSwipeToSeeNextOffer() throws SettingsException {
        return incrementAndGet(KEY_SWIPE_TO_SEE_NEXT_OFFER_COUNT);
    }

    public int incrementAndGetTapToEngage() throws SettingsException {
        return incrementAndGet(KEY_TAP_TO_ENGAGE_COUNT);
    }

    public boolean isTriggerFilteringEnabled() throws SettingsException {
        return getBoolean(KEY_TRIGGER_FILTERING_ENABLED, false);
    }

    public void removeLastEventDateForGroup(String groupId) throws SettingsException {
        removeSetting(String.format(AD_GROUP_LAST_EVENT_DATE_KEY_FORMAT, groupId));
    }

    /**
     * A null field is passed on to SharedPreferences.Editor.putString, which removes that key, so
     * the next read returns an empty element.
     */
    public void setClientUpgradeDetails(ClientUpgradeDetailsElement details) throws SettingsException {
        putSetting(KEY_CLIENT_UPGRADE_DETAILS_1, details.getPromptTitle());
        putSetting(KEY_CLIENT_UPGRADE_DETAILS_2, details.getPromptMessage());
        putSetting(KEY_CLIENT_UPGRADE_DETAILS_3, details.getPromptButton());
    }

    public void setLastEventDateForGroup(String groupId, Date date) throws SettingsException {
        putLong(String.format(AD_GROUP_LAST_EVENT_DATE_KEY_FORMAT, groupId), date.getTime());
    }

    public void setTriggerFilteringAllowedTriggers(String triggerFilteringAllowedTriggers) throws SettingsException {
        putString(KEY_TRIGGER_FILTERING_ALLOWED_TRIGGERS, triggerFilteringAllowedTriggers);
    }

    public void setTriggerFilteringEnabled(boolean enabled) throws SettingsException {
        putBoolean(KEY_TRIGGER_FILTERING_ENABLED, enabled);
    }

    @Override
    public String getPrefix() {
        return PREFIX;
    }
}
