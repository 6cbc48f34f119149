package com.callator.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.callator.mobile.model.Ad;
import com.callator.mobile.sdk.activity.LegalInformationActivityResources;
import com.callator.mobile.sdk.activity.profile.ChangeProfileActivity;
import com.callator.mobile.sdk.exception.TerminatedException;
import com.callator.mobile.sdk.fragments.ad.OptOutOnAdFragment;
import com.callator.mobile.sdk.fragments.profile.OptOutFragment;
import com.callator.mobile.sdk.model.NamedObject;
import com.callator.mobile.sdk.model.ProfileAttribute;
import com.callator.mobile.sdk.model.ProfileDemographics;
import com.callator.mobile.sdk.model.ProfileInterests;
import com.callator.mobile.sdk.model.SubscriberProfile;
import com.callator.mobile.sdk.service.DownloadService;
import com.callator.mobile.sdk.service.TrackingService;
import com.callator.mobile.service.AdService;
import com.callator.sdk.R;

import net.solroza.dialogsc.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The subscriber's profile and opting out, as the app starts the SDK, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndOptOutTest {

    /**
     * STARTED leaves the app unregistered; tests that need a subscriber call sdk.register() first.
     */
    @Rule
    public final SdkApp sdk = new SdkApp(SdkApp.Start.STARTED);

    /**
     * Each item gives "id name;", e.g. an item with id 1 named gender gives "1 gender;". Any
     * change of order or an extra item fails the comparison.
     */
    private static String names(List<? extends NamedObject> items) {
        StringBuilder s = new StringBuilder();
        for (NamedObject item : items) {
            s.append(item.getId()).append(' ').append(item.getName()).append(';');
        }
        return s.toString();
    }

    /** Plays the main thread until the condition holds, as background work answers on it. */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // After 10 s, fail() throws an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Answers from background work are posted to the main thread, so it is idled every
            // round. The sleep gives the background threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private <F extends Fragment> F show(F fragment, Bundle args) {
        // Each call uses a fresh, resumed host, so commitNow creates the fragment's view at once
        // and getView() is not null afterwards.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void profileChoicesComeFromTheServer() throws Exception {
        List<ProfileAttribute> demographics = CallatorService.fetchDemographics(sdk.app);
        assertEquals("1 gender;2 age;", names(demographics));
        assertEquals("11 female;12 male;", names(demographics.get(0).getValues()));

        List<NamedObject> states = CallatorService.fetchStates(sdk.app);
        assertEquals("1 North;2 South;", names(states));
        // State 2 has a single city, 201.
        assertEquals("201 Southport;", names(CallatorService.fetchCities(sdk.app, 2)));

        List<NamedObject> music = Collections.singletonList(new NamedObject(2L, "Music"));
        // Interests are fetched for the given categories; category 2 gives 2001 and 2002.
        assertEquals("2001 Jazz;2002 Opera;", names(CallatorService.fetchInterests(sdk.app, music)));
    }

    @Test
    public void changedProfileIsKeptByTheServerAndFetchedBack() throws Exception {
        sdk.register();
        SubscriberProfile profile = CallatorService.fetchProfile(sdk.app);
        assertNull(profile.getLocation().getPostCode());

        // Value 12 is one of the server's demographic choices; it comes back as "12 1;".
        profile.setProfileDemographics(new ProfileDemographics(Arrays.asList(new NamedObject(12L, "1"))));
        profile.getLocation().setStateId(2L);
        profile.getLocation().setCityId(201L);
        profile.getLocation().setPostCode("S1 2AB");
        profile.setInterests(new ProfileInterests(Arrays.asList(2001L)));
        CallatorService.changeProfile(sdk.app, profile);
        // The postcode is changed on the server after the profile is sent, to show where the
        // fetched profile comes from.
        sdk.server.subscribers().get(0).postCode = "S1 9ZZ"; // changed on the server since

        SubscriberProfile fetched = CallatorService.fetchProfile(sdk.app);
        // getProfile reads the profile kept on the device. It holds the server's postcode, not the
        // one sent, because fetchProfile stored the server's copy.
        assertEquals("S1 9ZZ", CallatorService.getProfile(sdk.app).getLocation().getPostCode());
        assertEquals(Long.valueOf(201), fetched.getLocation().getCityId());
        assertEquals("12 1;", names(fetched.getProfileDemographics().getDemographics()));
        assertEquals(Arrays.asList(2001L), fetched.getInterests().getInterests());
    }

    @Test
    public void profileOfATerminatedAccountIsRefused() throws Exception {
        sdk.register();
        // Once the server reports this state for the subscriber, fetchProfile must throw and
        // record the account as terminated.
        sdk.server.subscribers().get(0).state = "ER0009F";
        try {
            CallatorService.fetchProfile(sdk.app);
            // This is reached only when no exception was thrown.
            fail();
        } catch (TerminatedException expected) {
            assertEquals(AccountStatus.TERMINATED, CallatorService.getStatus(sdk.app).getAccountStatus());
        }
    }

    @Test
    public void changeProfileScreenSendsThePostCode() throws Exception {
        sdk.register();
        CallatorService.fetchProfile(sdk.app);
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();

        CallatorService.viewChangeProfile(host);
        // The screen is started only after background work, so the main looper is idled until it
        // is.
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent open = shadowOf(host).getNextStartedActivity();
        // The screen is built from the started intent so that it has that intent's extras.
        ChangeProfileActivity screen = Robolectric.buildActivity(ChangeProfileActivity.class, open).setup().get();
        ((EditText) screen.findViewById(R.id.callator_profile_post_code)).setText("N1 7QP");
        screen.findViewById(R.id.callator_profile_save).performClick();

        // Saving sends the profile in the background and finishes the screen when done, so the
        // server's copy is checked only after that.
        await(screen::isFinishing);
        assertEquals("N1 7QP", sdk.server.subscribers().get(0).postCode);
    }

    @Test
    public void optOutCheckboxDeactivatesOnTheServerOnlyWhenConfirmed() throws Exception {
        sdk.register();
        OptOutFragment optOut = show(new OptOutFragment(), new Bundle());
        CheckBox box = optOut.getView().findViewById(R.id.callator_opt_out_checkbox);

        box.performClick();
        // Cancelling leaves the box unchecked and sends nothing to the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(box.isChecked());
        assertFalse(sdk.server.subscribers().get(0).deactivated);

        box.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the box is checked only once the server has answered, hence the wait.
        await(box::isChecked);
        assertTrue(sdk.server.subscribers().get(0).deactivated);
        assertEquals(AccountStatus.DISABLED, CallatorService.getStatus(sdk.app).getAccountStatus());
    }

    @Test
    public void adOptOutShowsTheAdsFavouriteAndItsTermsLinkOpensLegalInformation() throws Exception {
        sdk.register();
        // Null fields mean no delivery fields for this offer.
        sdk.server.offer(501, "Half price", "offer501.png", new byte[] {1, 2, 3}, null);
        // The download is run here so the ad exists before it is looked up and favoured.
        Jobs.runJob(DownloadService.class, new Intent(sdk.app, DownloadService.class));
        AdService ads = new AdService(sdk.app);
        Ad ad = ads.getAdByCampaignId(501L);
        ads.setFavourite(ad, true);

        Bundle args = new Bundle();
        // These are the argument keys the fragment reads: the campaign, and whether to show the
        // terms link.
        args.putLong("opt_out_campaign_id", 501);
        args.putBoolean("opt_out_show_tandc", true);
        OptOutOnAdFragment optOut = show(new OptOutOnAdFragment(), args);
        assertTrue(((CheckBox) optOut.getView().findViewById(R.id.callator_favourite_button)).isChecked());

        optOut.getView().findViewById(R.id.callator_opt_out_terms_link).performClick();
        // The terms link starts an activity, whose intent opens the legal screen below.
        Intent open = shadowOf(optOut.getActivity()).getNextStartedActivity();
        LegalInformationActivityResources legal =
                Robolectric.buildActivity(LegalInformationActivityResources.class, open).setup().get();
        assertEquals("Terms and conditions", legal.getSupportActionBar().getTitle());
        assertEquals(sdk.app.getString(R.string.callator_terms_and_condition_content),
                ((TextView) legal.findViewById(R.id.callator_legal_info_text)).getText().toString());
    }

    @Test
    public void endOfCallTriggerIsSwitchedOnTheServer() throws Exception {
        sdk.register();
        CallatorService.setEndOfCallTriggerEnabled(sdk.app, false);
        assertFalse(sdk.server.subscribers().get(0).endOfCallTrigger);
        // The server's value is checked right after each call, with no wait.
        CallatorService.setEndOfCallTriggerEnabled(sdk.app, true);
        assertTrue(sdk.server.subscribers().get(0).endOfCallTrigger);
    }

    @Test
    public void hostAppOptOutIsTracked() {
        // This test does not register. The tracking work is only scheduled, not run.
        CallatorService.afterHostAppOptOut(501L, true);

        JobInfo job = sdk.app.getSystemService(JobScheduler.class)
                .getPendingJob(sdk.app.getResources().getInteger(R.integer.callator_job_id_start) + 38);
        assertEquals(TrackingService.class.getName(), job.getService().getClassName());
    }
}
