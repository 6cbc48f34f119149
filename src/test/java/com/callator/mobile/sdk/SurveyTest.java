package com.callator.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.callator.mobile.sdk.activity.SurveyActivity;
import com.callator.mobile.sdk.activity.ThankYouActivity;
import com.callator.mobile.sdk.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.callator.sdk.R;

import java.time.Duration;

import java.util.LinkedHashMap;
import java.util.Map;

/** A survey ad: shown, answered as its definition says, submitted to the ad server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdkJobs.class)
public class SurveyTest {

    private static final String SURVEY = "{\"id\":\"s1\",\"title\":\"Your opinion\",\"language\":\"en\","
            + "\"responseUri\":\"/s1/responses/\",\"pages\":[{\"questions\":[{\"id\":\"q1\",\"title\":\"Colour?\","
            + "\"type\":\"checkbox\",\"options\":{\"required\":true},\"questionOptions\":["
            + "{\"id\":\"red\",\"text\":\"Red\"},{\"id\":\"blue\",\"text\":\"Blue\"}]}]}]}";

    private SdkApp sdk;

    @Before
    public void start() throws Exception {
        sdk = new SdkApp();
        sdk.register();
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        files.put("configs_surveyDefinition/s1.json", SURVEY.getBytes("UTF-8"));
        files.put("images_THANKYOUBCK/thanks.png", "png".getBytes());
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("hotKey", "SUR_KEY");
        fields.put("trigger", "8");
        sdk.server.offer(601, "Tell us", files, fields);
        DownloadService.startServiceForceDownload(sdk.app);
        SdkJobs.runEnqueued();
    }

    @After
    public void stop() {
        sdk.server.stop();
    }

    @Test
    public void surveyIsShownAnsweredAndSubmitted() throws Exception {
        CallatorService.displayInAppCampaign(601);
        SdkJobs.runUntil(() -> shadowOf(sdk.app).peekNextStartedActivity() != null);
        Activity survey = Robolectric.buildActivity(SurveyActivity.class,
                shadowOf(sdk.app).getNextStartedActivity()).setup().get();
        View submit = survey.findViewById(R.id.callator_survey_button_submit);

        submit.performClick(); // the required question has no answer yet
        idle();
        assertFalse(survey.isFinishing());

        find(survey.getWindow().getDecorView(), "Red").performClick();
        idle();
        submit.performClick();
        idle();

        assertTrue(survey.isFinishing());
        assertEquals(ThankYouActivity.class.getName(),
                shadowOf(sdk.app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SdkJobs.runUntil(() -> sdk.server.received.stream().anyMatch(r -> r.startsWith("PUT /surveys/s1/responses/"))));
        assertTrue(sdk.server.received.stream().anyMatch(r -> r.contains("\"questions\":[{\"id\":\"q1\",\"answers\":[{\"id\":\"red\"}]}]")));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static CheckBox find(View view, String text) {
        if (view instanceof CheckBox && text.contentEquals(((CheckBox) view).getText())) {
            return (CheckBox) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
