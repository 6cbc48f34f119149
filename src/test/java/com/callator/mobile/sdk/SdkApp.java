package com.callator.mobile.sdk;

import static org.robolectric.Shadows.shadowOf;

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

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The app started as Android starts it, its ad SDK pointed at a stand-in ad server: a rule that
 * starts it before each test (registered, on Wi-Fi or with its first work done, as asked) and
 * stops the server after.
 */
final class SdkApp extends ExternalResource {

    /**
     * STARTED only launches the app. The REGISTERED starts also register; ON_WIFI adds Wi-Fi, and
     * SETTLED runs registration's work and clears what it sent.
     */
    enum Start { STARTED, REGISTERED, REGISTERED_ON_WIFI, REGISTERED_AND_SETTLED }

    private final Start start;
    private final String[] granted;
    AdServer server;
    Application app;

    /** granted: the permissions that the user has given the app before it starts. */
    SdkApp(Start start, String... granted) {
        this.start = start;
        this.granted = granted;
    }

    @Override
    protected void before() throws Exception {
        // This must come before the launch, or the app would start on the earlier test's static
        // state.
        forgetEarlierApp();
        // The lists in Jobs are static and outlive a test.
        Jobs.clear();
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the launch, so the app starts with them.
        shadowOf(app).grantPermissions(granted);
        AppStart.launch();
        // The server's settings become config overrides before registering, so registration talks
        // to this server.
        server = new AdServer();
        for (Map.Entry<String, String> setting : server.settings().entrySet()) {
            ConfigOverrideStore.setValue(setting.getKey(), setting.getValue());
        }
        if (start != Start.STARTED) {
            register();
        }
        if (start == Start.REGISTERED_ON_WIFI) {
            Offers.onWifi();
        } else if (start == Start.REGISTERED_AND_SETTLED) {
            Jobs.run(); // the work that registering started is done, and what it sent forgotten
            server.received.clear();
        }
    }

    @Override
    protected void after() {
        // Only the server is stopped. App state is left for the next before() to reset.
        server.stop();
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
        // The singleton outlives the test, so its database field is cleared with the rest of the
        // earlier app's state.
        ReflectionHelpers.setField(AdStorageHelper.getInstance(), "database", null);
        // JobIntentService keeps each service's enqueuer, with the first app's job scheduler
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }

    void register() throws Exception {
        // What registering enqueues stays pending unless the caller runs it.
        CallatorService.registerWithAdvertisingId(app);
    }
}
