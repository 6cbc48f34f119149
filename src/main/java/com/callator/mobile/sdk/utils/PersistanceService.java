package com.callator.mobile.sdk.utils;

import android.content.Context;

import com.callator.mobile.model.RegistrationState;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.exception.SettingsException;

/** Whether the subscriber is registered (logged in) on this device. */
public class PersistanceService {

    private final SubscriberSettingsDao settings;

    public PersistanceService(Context context) {
        settings = new SubscriberSettingsDao(context);
    }

    public boolean isUserLogged() throws SettingsException {
        return settings.getLoggedUser() != null;
    }

    /** Null when the settings can't be read. */
    public RegistrationState getRegistrationState() {
        try {
            // A registration in progress is reported even if a user is already stored.
            if (settings.isRegistering()) {
                return RegistrationState.IN_PROGRESS;
            }
            return isUserLogged() ? RegistrationState.REGISTERED : RegistrationState.NOT_REGISTERED;
        } catch (SettingsException e) {
            return null;
        }
    }

    /** Forgets the registration, so that the next registration starts anew. */
    public void logout() throws SettingsException {
        // The user is cleared first. If that throws, the account status stays as it was.
        settings.logoutCurrentLoggedUser();
        settings.setAccountStatus(0);
    }
}
