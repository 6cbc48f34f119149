package com.callator.mobile.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.callator.mobile.sdk.activity.BenefitsActivity;
import com.callator.mobile.sdk.activity.CallatorDebugActivity;
import com.callator.mobile.sdk.activity.CallatorPermissionActivity;
import com.callator.mobile.sdk.activity.TermsActivity;
import com.callator.mobile.sdk.activity.WebViewActivity;
import com.callator.mobile.sdk.dao.CallsSettingsDao;
import com.callator.mobile.sdk.permissions.CallatorPermissionConst;
import com.callator.mobile.sdk.service.DownloadService;
import com.callator.sdk.R;

import net.solroza.dialogsc.AppStart;
import net.solroza.dialogsc.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The ad SDK's own screens: debug screen, permission request, benefits, web page, status provider. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {

    /**
     * STARTED leaves the app unregistered; tests register when they need an account.
     */
    @Rule
    public final SdkApp sdk = new SdkApp(SdkApp.Start.STARTED);
    private Application app;

    @Before
    public void start() throws Exception {
        app = sdk.app;
    }

    /** The host app turns the debug screen on in its resources (R.bool.callator_debug_screen). */
    private void enableDebugScreen() {
        Resources base = app.getResources();
        // This Resources answers true for the debug-screen flag and reads every other boolean from
        // the real resources.
        Resources withDebug = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id == R.bool.callator_debug_screen || super.getBoolean(id);
            }
        };
        // It is swapped into the app's base context, so app.getResources() returns it from here
        // on.
        ReflectionHelpers.setField(app.getBaseContext(), "mResources", withDebug);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dialledDebugCodeOpensTheDebugScreenWithItsTabs() throws Exception {
        // The app is registered and ad 501 downloaded, so the debug screen shows an active account
        // and "Ads: 1".
        sdk.register();
        sdk.server.offer(501, "Half price", "offer501.png", new byte[] {1, 2, 3}, null);
        Jobs.runJob(DownloadService.class, new Intent(app, DownloadService.class));
        // The flag is on before the call is placed. Without it the dialled code is not acted on,
        // as the next test shows.
        enableDebugScreen();
        // The phone-state permission is granted before the call-listening service runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppStart.runServices(); // LSService, that listens to calls
        // The dialled number is kept as the last number. Then the call going off-hook makes the
        // listener act on it.
        new CallsSettingsDao(app).setLastNumber("**62363");
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Idling delivers the call-state change to the listener.
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = AppStart.notifications().get(0);
        // The notification's saved intent is the one that opens the debug screen.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        CallatorDebugActivity debug = Robolectric.buildActivity(CallatorDebugActivity.class, open).setup().get();
        assertEquals("Account status: ACTIVE", text(debug, R.id.callator_account_status));
        assertEquals("Ads: 1", text(debug, R.id.callator_count_ads));

        // The ads entry shows the expandable list, and idling lets it fill.
        debug.findViewById(R.id.callator_debug_ads_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView ads = debug.findViewById(R.id.callator_debug_ads_expand_list);
        assertEquals(1, ads.getExpandableListAdapter().getGroupCount());
        TextView first = (TextView) ads.getExpandableListAdapter().getGroupView(0, false, null, ads);
        // Each group reads "id name".
        assertEquals("501 Half price", first.getText().toString());
    }

    @Test
    public void debugCodeIsOnlyHeardWithTheDebugScreenOn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppStart.runServices();
        new CallsSettingsDao(app).setLastNumber("**62363");
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppStart.notifications().isEmpty());
    }

    @Test
    public void permissionRequestAsksForWhatTheHostAppWontAndAnswers() {
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Location permissions are passed, yet only READ_PHONE_STATE is asked for.
        CallatorService.requestPermissionsIfNeeded(host, CallatorPermissionConst.LOCATION_PERMISSIONS);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CallatorPermissionActivity.class.getName(), started.getComponent().getClassName());
        CallatorPermissionActivity asking = Robolectric.buildActivity(CallatorPermissionActivity.class, started).setup().get();
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, asked);

        shadowOf(app).grantPermissions(asked);
        // 0 is PERMISSION_GRANTED. With everything granted, the screen finishes.
        asking.onRequestPermissionsResult(123, asked, new int[] {0});
        assertTrue(asking.isFinishing());
    }

    @Test
    public void debugScreenMenuRequestsPermissionsAndShowsTheAnswer() {
        CallatorDebugActivity debug = Robolectric.buildActivity(CallatorDebugActivity.class).setup().get();
        shadowOf(debug).clickMenuItem(R.id.callator_action_request_permissions);
        Intent started = shadowOf(app).getNextStartedActivity();
        CallatorPermissionActivity asking = Robolectric.buildActivity(CallatorPermissionActivity.class, started).setup().get();
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;

        // One permission is granted and two are denied (-1 is PERMISSION_DENIED), which shows the
        // problem toast.
        asking.onRequestPermissionsResult(123, asked, new int[] {0, -1, -1});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Problem with permissions", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void benefitsAndWebPagesShowTheirPages() {
        BenefitsActivity benefits = Robolectric.buildActivity(BenefitsActivity.class).setup().get();
        assertEquals("Benefits", benefits.getSupportActionBar().getTitle());
        WebView page = benefits.findViewById(R.id.callator_benefits_web_view);
        // The benefits page loads the URL held in the SDK's string resources.
        assertEquals(app.getString(R.string.callator_benefits_url), shadowOf(page).getLastLoadedUrl());

        Intent open = new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.EXTRA_URL, "http://127.0.0.1/offer");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        assertEquals("http://127.0.0.1/offer", shadowOf((WebView) web.findViewById(R.id.callator_web_view)).getLastLoadedUrl());
    }

    @Test
    public void adTermsPageOpensItsLinksInTheBrowser() {
        Intent open = new Intent(app, TermsActivity.class).putExtra(TermsActivity.EXTRA_URL, "file:///data/terms.html");
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, open).setup().get();
        WebView page = terms.findViewById(R.id.callator_web_view);
        assertEquals("file:///data/terms.html", shadowOf(page).getLastLoadedUrl());

        // True means the WebView does not load the link itself; it is handed to a VIEW intent
        // instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1/more"));
        Intent browser = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/more", browser.getDataString());
    }

    @Test
    public void statusProviderAnswersAnotherAppsQuery() throws Exception {
        sdk.register();
        Uri status = Uri.parse("content://net.solroza.dialogsc.callator.idsns/cc0de07a-6f0b-4cd9-8362-5051d2726b3b");
        // The status is queried through the content resolver, as another app would query it.
        try (Cursor row = app.getContentResolver().query(status, null, null, null, null)) {
            // Exactly one row is expected.
            assertTrue(row.moveToFirst());
            assertEquals("solroza", row.getString(row.getColumnIndex("gid")));
            assertEquals("5.1.0.3", row.getString(row.getColumnIndex("svr")));
            assertEquals(1, row.getInt(row.getColumnIndex("ast"))); // active
            assertEquals(1, row.getLong(row.getColumnIndex("imen")));
        }
    }
}
