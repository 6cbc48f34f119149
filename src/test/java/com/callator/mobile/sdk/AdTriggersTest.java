/*
 * Drives the SDK end to end in Robolectric: each test registers offers with trigger codes on the
 * fake server through Offers.link, syncs them, then plays a broadcast, phone call, alarm or
 * geofence report. Receivers post to the main looper and hand their work to queued jobs, so the
 * helpers idle the looper and then call Jobs.run before looking at what started. Results are read
 * from the application's started-activity queue, mapping each AdActivity's local ad id back to its
 * campaign, or from the notifications AppStart records. The SdkApp rule gives each test a freshly
 * registered app on Wi-Fi.
 */
package com.callator.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.ImageView;

import com.callator.mobile.model.Ad;
import com.callator.mobile.sdk.broadcast.GeofenceReceiver;
import com.google.android.gms.location.Geofence;
import com.callator.mobile.sdk.activity.AdActivity;
import com.callator.mobile.sdk.activity.BrowserActivity;
import com.callator.mobile.service.AdService;
import com.android.internal.telephony.GsmAlphabet;
import com.callator.sdk.R;

import net.solroza.dialogsc.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Ads shown on the triggers that the SDK's receivers and hooks handle, and what the ad screen does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.WorkRecorder.class)
public class AdTriggersTest {

    @Rule
    public final SdkApp sdk = new SdkApp(SdkApp.Start.REGISTERED_ON_WIFI);

    /**
     * Idles the main looper so the receiver runs, runs the jobs it queued, then returns the screen
     * they started; the tests read null as no ad shown.
     */
    private Activity broadcast(String action) {
        sdk.app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        Jobs.run();
        return Jobs.openStartedScreen();
    }

    @Test
    public void unlockShowsTheAdAndItsButtonOpensTheLink() {
        Offers.link(sdk, 601, "11");
        Offers.sync(sdk);

        Activity screen = broadcast(Intent.ACTION_USER_PRESENT);

        assertEquals(AdActivity.class, screen.getClass());
        assertFalse(screen.isFinishing());
        assertNotNull(((ImageView) screen.findViewById(R.id.callator_img_ad)).getDrawable());
        Button action = screen.findViewById(R.id.callator_ad_action_button);
        assertEquals("Open", action.getText().toString());

        action.performClick();
        Intent browser = shadowOf(sdk.app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The browser gets the offer's URL with a parameter appended, so only the prefix is
        // compared.
        assertTrue(browser.getStringExtra("url").startsWith("https://shop.example/offer601?ts="));
        Ad ad = new AdService(sdk.app).getAdByCampaignId(601L);
        // The click is counted on the stored ad, which is read back by its campaign id.
        assertEquals(Integer.valueOf(1), ad.getAdCurrentClicks());
    }

    @Test
    public void chargerUnpluggedShowsItsAdAndNotAnUnlockAd() {
        Offers.link(sdk, 602, "11");
        Offers.link(sdk, 603, "3");
        Offers.sync(sdk);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2)); // charger events right after boot don't count

        Activity screen = broadcast(Intent.ACTION_POWER_DISCONNECTED);

        assertEquals(AdActivity.class, screen.getClass());
        long shown = screen.getIntent().getLongExtra(AdActivity.EXTRA_AD_LOCAL_ID, -1);
        // Campaign 603 must be the one shown; 602 is linked only to check that its trigger does
        // not fire on this broadcast.
        assertEquals(Long.valueOf(603), new AdService(sdk.app).getAdById(shown).getCampaignId());
    }

    /** The campaigns whose ads the broadcast brought on screen (Wi-Fi triggers wait a second for more broadcasts). */
    private List<Long> shownAfter(Intent broadcast) {
        sdk.app.sendBroadcast(broadcast);
        // Idling for a full second also runs the posts that the Wi-Fi triggers delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Jobs.run();
        List<Long> shown = new ArrayList<Long>();
        Intent started;
        // Draining the whole queue collects every ad the broadcast started; sorting makes the
        // comparison independent of start order, and an empty list means nothing was shown.
        while ((started = shadowOf(sdk.app).getNextStartedActivity()) != null) {
            assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
            shown.add(new AdService(sdk.app).getAdById(started.getLongExtra(AdActivity.EXTRA_AD_LOCAL_ID, -1)).getCampaignId());
        }
        Collections.sort(shown);
        return shown;
    }

    /**
     * Makes a connected network of the given type, with LTE as subtype, the active one so the
     * receivers read it on the next broadcast; the returned info is also what a Wi-Fi state
     * broadcast carries as its extra.
     */
    private static NetworkInfo network(int type, boolean roaming) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, TelephonyManager.NETWORK_TYPE_LTE, true,
                NetworkInfo.State.CONNECTED);
        info.setRoaming(roaming);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        return info;
    }

    @Test
    public void eachBroadcastTriggerShowsTheAdOfItsTrigger() {
        Offers.link(sdk, 604, "4");
        Offers.link(sdk, 605, "2");
        Offers.link(sdk, 606, "16 wifiSsidMatch=Cafe");
        Offers.link(sdk, 607, "6");
        Offers.link(sdk, 608, "5");
        Offers.sync(sdk);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2)); // events right after boot don't count
        shadowOf(sdk.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        Settings.Global.putInt(sdk.app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertEquals(Arrays.asList(604L), shownAfter(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED)));

        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, false);
        assertEquals(Arrays.asList(605L), shownAfter(
                new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi)));
        // The same Wi-Fi network reported again through a connectivity change must show no further
        // ad.
        assertEquals(Arrays.asList(), shownAfter(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));

        ScanResult cafe = new ScanResult();
        cafe.SSID = "Cafe";
        shadowOf(sdk.app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(cafe));
        // Only a scan result with the SSID named in the offer's wifiSsidMatch brings up campaign
        // 606.
        assertEquals(Arrays.asList(606L), shownAfter(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));

        network(ConnectivityManager.TYPE_MOBILE, true); // from Wi-Fi to a roaming mobile network
        // One connectivity broadcast must bring up two campaigns, 607 and 608.
        assertEquals(Arrays.asList(607L, 608L), shownAfter(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    }

    @Test
    public void rebootAndSmsShowTheirAds() throws Exception {
        Offers.link(sdk, 609, "12");
        Offers.link(sdk, 610, "9 smsShortCodeMatch=7777");
        Offers.sync(sdk);

        assertEquals(Arrays.asList(609L), shownAfter(new Intent(Intent.ACTION_BOOT_COMPLETED)));
        // A sender that does not match the offer's smsShortCodeMatch shows nothing; only the
        // matching sender shows 610.
        assertEquals(Arrays.asList(), shownAfter(sms("5555", "Hello")));
        assertEquals(Arrays.asList(610L), shownAfter(sms("7777", "Hello")));
    }

    /** An SMS as the radio delivers it: one PDU (SMS-DELIVER, GSM 7-bit text) from the sender. */
    private static Intent sms(String from, String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // the SMS centre's number is left out
        pdu.write(4);
        // The sender's length is written as a count of digits, not of bytes.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits are packed two to a byte with the second digit in the high nibble, and an odd
        // count is padded with 0xF: "7777" gives 0x77 0x77, "123" gives 0x21 0xF3.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xf;
            pdu.write((high << 4) | (from.charAt(i) - '0'));
        }
        pdu.write(0);
        pdu.write(0);
        pdu.writeBytes(new byte[] {0x42, 0x10, 0x10, 0x21, 0, 0, 0}); // sent 2024-01-01 12:00
        pdu.writeBytes(GsmAlphabet.stringToGsm7BitPacked(text));
        // The PDU goes in a "pdus" array together with the "3gpp" format, the shape
        // SMS_RECEIVED_ACTION broadcasts carry.
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    /** The device's phone plays a call: dialled (the number broadcast) or ringing, answered, ended. */
    private void call(boolean outgoing, String number) {
        TelephonyManager phone = sdk.app.getSystemService(TelephonyManager.class);
        if (outgoing) {
            // An outgoing call is announced by the broadcast that carries the dialled number; an
            // incoming one by the ringing state with its number.
            sdk.app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        }
        // Off hook for 30 simulated seconds and then back to idle ends the call, after which the
        // queued jobs run.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        Jobs.run();
    }

    /** End-of-call ads open on a timer's thread after the server's delay (none here). */
    private static Activity screenAfterCallAdDelay() {
        try {
            // A real sleep, because looper idling does not drive the timer's thread; a test that
            // expects no ad gets null here.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than swallowing it.
            Thread.currentThread().interrupt();
        }
        return Jobs.openStartedScreen();
    }

    private Long campaignOf(Activity screen) {
        return new AdService(sdk.app).getAdById(screen.getIntent().getLongExtra(AdActivity.EXTRA_AD_LOCAL_ID, -1)).getCampaignId();
    }

    /** The app has started its listener service (LSService) with the phone state permission. */
    private void listen() {
        shadowOf(sdk.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Jobs.run();
    }

    @Test
    public void endOfCallShowsTheCallAdUnlessTheNumbersRuleSaysNone() {
        // A NONE rule on the server for 5550001 must keep that call from showing an ad, while
        // other numbers matching 555.* still show it, both outgoing and incoming.
        sdk.server.numberAdRules.put("5550001", "NONE");
        Offers.link(sdk, 611, "1 phoneNumberMatch=555.*");
        Offers.sync(sdk);
        listen();

        call(true, "5550001");
        assertNull(screenAfterCallAdDelay());

        call(true, "5550002");
        assertEquals(Long.valueOf(611), campaignOf(Offers.awaitScreen()));
        call(false, "5550003");
        assertEquals(Long.valueOf(611), campaignOf(Offers.awaitScreen()));
    }

    @Test
    public void endOfCallAdsKeepTheServersMinimumTimeApart() {
        // With the server's minimum gap between ads set to 10, a second matching call 30 simulated
        // seconds after the first must show nothing.
        sdk.server.limits.put("minTimeBetweenAdDisplay", "10");
        Offers.link(sdk, 612, "1 phoneNumberMatch=555.*");
        Offers.sync(sdk);
        listen();

        call(false, "5550003");
        assertEquals(Long.valueOf(612), campaignOf(Offers.awaitScreen()));
        call(false, "5550003");
        assertNull(screenAfterCallAdDelay());
    }

    /** The user sees the ad that was started and leaves it without a click. */
    private void viewAndClose() {
        // Takes the started ad screen through setup, pause, stop and destroy without a click; the
        // daily-limit and reminder tests depend on this close.
        Robolectric.buildActivity(AdActivity.class, shadowOf(sdk.app).getNextStartedActivity()).setup().pause().stop().destroy();
    }

    @Test
    public void theDailyLimitRefusesMoreAds() {
        // With a daily limit of 1, the first unlock's ad uses up the day, so the second unlock
        // starts no screen.
        sdk.server.dailyLimit = 1;
        Offers.link(sdk, 613, "11");
        Offers.link(sdk, 614, "11");
        Offers.sync(sdk);

        sdk.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Jobs.run();
        viewAndClose();
        assertNull(broadcast(Intent.ACTION_USER_PRESENT));
    }

    @Test
    public void screenOffPostsTheLockScreenAdAsANotification() {
        Map<String, byte[]> icon = new HashMap<String, byte[]>();
        icon.put("images_ICON/i615.png", Offers.IMAGE);
        // The offer is built by hand so that it carries an icon image and a trigger field
        // directly, without Offers.link.
        sdk.server.offer(615, "Offer 615", icon, Collections.singletonMap("trigger", "14"));
        Offers.sync(sdk);
        listen();

        // Screen off starts no activity; the ad must instead appear as a notification titled with
        // the offer.
        assertEquals(Arrays.asList(), shownAfter(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertEquals("Offer 615", AppStart.notifications().get(0).tickerText.toString());
    }

    @Test
    public void timeOfDayAlarmShowsItsAd() throws Exception {
        Offers.link(sdk, 616, "17", "dayPart", "600-720");
        Offers.sync(sdk);
        // The draw-over right lets the alarm's ad open as a screen rather than a notification.
        ShadowSettings.setCanDrawOverlays(true);

        // The sync must have left an alarm; by AdDisplayHelper's arithmetic a day part starting at
        // 600 lands at 10:00, and sending its PendingIntent plays the alarm going off.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(sdk.app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertNotNull(alarm);
        alarm.operation.send(); // the alarm goes off
        Jobs.run();
        assertEquals(Long.valueOf(616), campaignOf(Jobs.openStartedScreen()));
    }

    @Test
    public void withoutTheDrawOverRightTheTimeOfDayAdIsPostedAsANotification() throws Exception {
        Offers.link(sdk, 619, "17", "dayPart", "600-720");
        Offers.sync(sdk);

        // The draw-over right is not set in this test, so the same alarm must lead to a
        // notification and no screen.
        shadowOf(sdk.app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        Jobs.run();
        assertNull(Jobs.openStartedScreen());
        assertEquals("Offer 619", AppStart.notifications().get(0).tickerText.toString());
    }

    @Test
    public void aReminderOfAnAdLeftUnclickedIsPostedWhenItsAlarmGoesOff() throws Exception {
        Offers.link(sdk, 617, "11", "reminderNotificationEnabled", "true");
        Offers.sync(sdk);
        sdk.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Jobs.run();
        viewAndClose();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(sdk.app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals("617", shadowOf(alarm.operation).getSavedIntent().getData().getLastPathSegment());
        alarm.operation.send();
        AppStart.runServices();
        // Polls real time for up to 5 seconds, since the notification is posted from another
        // thread.
        long end = System.currentTimeMillis() + 5000;
        while (AppStart.notifications().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20); // the reminder service works on its own thread
        }
        assertEquals("Offer 617", AppStart.notifications().get(0).tickerText.toString());
    }

    @Test
    public void geofenceTransitionShowsTheAdOfItsCampaign() throws Exception {
        Offers.link(sdk, 618, "23 geofenceLat=6.9 geofenceLon=79.8 geofenceRad=200 geofenceEnter=true geofenceExit=false");
        shadowOf(sdk.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Offers.sync(sdk);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSettings.setCanDrawOverlays(true);
        // the sync set the fences, with the receiver's PendingIntent for Play services to report to
        PendingIntent registered = PendingIntent.getBroadcast(sdk.app, 0, new Intent(sdk.app, GeofenceReceiver.class),
                PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE only returns a PendingIntent that already exists with the same component
        // and request code, so a non-null result proves the fences were registered.
        assertNotNull(registered);

        // A fence with request id "618/0" and the offer's circle, marshalled into bytes as the
        // geofence_list extra carries fences.
        Geofence fence = new Geofence.Builder().setRequestId("618/0").setCircularRegion(6.9, 79.8, 200)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_DWELL)
                .setLoiteringDelay(1000).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<byte[]>();
        fences.add(parcel.marshall());
        parcel.recycle();
        // Play services' geofencing reports the transition to the receiver that the SDK registered
        registered.send(sdk.app, 0, new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_DWELL)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences));
        shadowOf(Looper.getMainLooper()).idle();
        Jobs.run();
        // The dwell report must end in campaign 618's screen.
        assertEquals(Long.valueOf(618), campaignOf(Jobs.openStartedScreen()));
    }
}
