package com.callator.mobile.sdk;

import android.app.Application;

import androidx.core.app.JobIntentService;

import com.callator.adserver.AdServer;
import com.callator.mobile.configuration.ConfigOverrideStore;
import com.callator.mobile.sdk.dao.SettingsDao;
import com.callator.mobile.sdk.service.AdStorageHelper;
import com.callator.mobile.sdk.service.identity.AuthenticationManager;
import com.callator.mobile.soap.Transport;
import com.callator.mobile.utils.ui.NotificationUiHelper;

import net.solroza.dialogsc.AppStart;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The app started as Android starts it, its ad SDK pointed at a stand-in ad server. */
final class SdkApp {

    final AdServer server;
    final Application app;

    SdkApp() throws Exception {
        forgetEarlierApp();
        Jobs.clear();
        AppStart.launch();
        app = RuntimeEnvironment.getApplication();
        server = new AdServer();
        for (Map.Entry<String, String> setting : server.settings().entrySet()) {
            ConfigOverrideStore.setValue(setting.getKey(), setting.getValue());
        }
    }

    /**
     * The SDK keeps some state in static fields, as a process runs one app; the tests start an app
     * each in one process, so they forget the earlier app's state first.
     */
    private static void forgetEarlierApp() {
        ReflectionHelpers.setStaticField(SettingsDao.class, "sSharedPreferences", null);
        ReflectionHelpers.setStaticField(SettingsDao.class, "mInitialized", false);
        ReflectionHelpers.setStaticField(AuthenticationManager.class, "initialized", false);
        ReflectionHelpers.setStaticField(AuthenticationManager.class, "accessToken", null);
        ReflectionHelpers.setStaticField(Transport.class, "subscriberUuidLoaded", false);
        ReflectionHelpers.setStaticField(Transport.class, "appUuidLoaded", false);
        ReflectionHelpers.setStaticField(NotificationUiHelper.class, "subscriberSettingsDao", null);
        ReflectionHelpers.setField(AdStorageHelper.getInstance(), "database", null);
        // JobIntentService keeps each service's enqueuer, with the first app's job scheduler
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }

    void register() throws Exception {
        CallatorService.registerWithAdvertisingId(app);
    }
}
