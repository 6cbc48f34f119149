package com.callator.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.callator.mobile.sdk.activity.SurveyActivity;
import com.callator.mobile.sdk.activity.ThankYouActivity;
import com.callator.mobile.sdk.service.DownloadService;
import com.callator.mobile.sdk.views.CallatorStarRatingBar;

import org.junit.Rule;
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
@Config(shadows = Jobs.WorkRecorder.class)
public class SurveyTest {

    private static final String SURVEY = "{\"id\":\"s1\",\"title\":\"Your opinion\",\"language\":\"en\","
            + "\"responseUri\":\"/s1/responses/\",\"pages\":[{\"questions\":[{\"id\":\"q1\",\"title\":\"Colour?\","
            + "\"type\":\"checkbox\",\"options\":{\"required\":true},\"questionOptions\":["
            + "{\"id\":\"red\",\"text\":\"Red\"},{\"id\":\"blue\",\"text\":\"Blue\"}]}]}]}";
    /**
     * Slider answers are offset by min: progress 6 with min 1 is submitted as 7. Stars answer 1 at
     * ratingbutton_0.
     */
    private static final String RATING_SURVEY = "{\"id\":\"s2\",\"title\":\"Rate us\",\"responseUri\":\"/s2/responses/\","
            + "\"pages\":[{\"questions\":[{\"id\":\"q1\",\"title\":\"Service?\",\"type\":\"stars\",\"options\":{\"required\":true}},"
            + "{\"id\":\"q2\",\"title\":\"Price?\",\"type\":\"slider\",\"options\":{\"required\":true,\"min\":1,\"max\":10,"
            + "\"labels\":[\"Low\",\"Fair\",\"High\"]}},{\"id\":\"q3\",\"title\":\"Recommend us?\",\"type\":\"nps\","
            + "\"questionOptions\":[{\"id\":\"n0\",\"text\":\"0\"},{\"id\":\"n1\",\"text\":\"1\"},{\"id\":\"n2\",\"text\":\"2\"}]}]}]}";
    private static final String CHOICE_SURVEY = "{\"id\":\"s3\",\"title\":\"Habits\",\"responseUri\":\"/s3/responses/\","
            + "\"pages\":[{\"questions\":[{\"id\":\"q1\",\"title\":\"Drink?\",\"type\":\"dropdown\",\"options\":{\"required\":true},"
            + "\"questionOptions\":[{\"id\":\"tea\",\"text\":\"Tea\"},{\"id\":\"milk\",\"text\":\"Milk\"}]},"
            + "{\"id\":\"q2\",\"title\":\"When?\",\"type\":\"radio\",\"options\":{\"textOption\":true},"
            + "\"questionOptions\":[{\"id\":\"am\",\"text\":\"Morning\"},{\"id\":\"pm\",\"text\":\"Evening\"}]},"
            + "{\"id\":\"q3\",\"title\":\"Anything else?\",\"type\":\"text\",\"options\":{\"required\":true}}]}]}";
    /**
     * Colours are ARGB hex. The checked radio tile colour is what the chosen Evening button must
     * show.
     */
    private static final String THEME = "{\"definition\":{\"radio_tile_checkedbackground\":\"#FF2E7D32\","
            + "\"radio_tile_uncheckedbackground\":\"#FFFFFFFF\",\"dropdown_background\":\"#FFFFF9C4\",\"dropdown_item_background\":\"#FFFFF9C4\","
            + "\"dropdown_outline\":\"#FF000000\",\"edittext_background_hl_color\":\"#FFFFEBEE\",\"submit_button_enabled_background_color\":\"#FF2E7D32\"}}";
    /** q2 is shown, and required, while q1's rating is 2 or lower (rule r1); q3, required, only for 4 or more (r2). */
    private static final String RULE_SURVEY = "{\"id\":\"s4\",\"title\":\"Visit\",\"responseUri\":\"/s4/responses/\","
            + "\"rules\":[{\"id\":\"r1\",\"question\":\"q1\",\"expression\":\"lte\",\"value\":\"2\"},"
            + "{\"id\":\"r2\",\"question\":\"q1\",\"expression\":\"gte\",\"value\":\"4\"}],\"pages\":[{\"questions\":["
            + "{\"id\":\"q1\",\"title\":\"Your visit?\",\"type\":\"stars\"},"
            + "{\"id\":\"q2\",\"title\":\"What was it?\",\"type\":\"text\",\"options\":{\"displayRule\":\"r1\",\"requiredRule\":\"r1\"}},"
            + "{\"id\":\"q3\",\"title\":\"What did you like?\",\"type\":\"text\",\"options\":{\"required\":true,\"displayRule\":\"r2\"}}]}]}";

    @Rule
    public final SdkApp sdk = new SdkApp(SdkApp.Start.REGISTERED);

    @Test
    public void surveyIsShownAnsweredAndSubmitted() throws Exception {
        Activity survey = show(SURVEY);
        View submit = survey.findViewById(R.id.callator_survey_button_submit);

        submit.performClick(); // the required question has no answer yet
        idle();
        assertFalse(survey.isFinishing());

        find(survey.getWindow().getDecorView(), CheckBox.class, "Red").performClick();
        idle();
        submit.performClick();
        idle();

        assertSubmitted(survey, "s1", "\"questions\":[{\"id\":\"q1\",\"answers\":[{\"id\":\"red\"}]}]");
    }

    @Test
    public void ratingSliderAndNpsAreShownAnsweredAndSubmitted() throws Exception {
        Activity survey = show(RATING_SURVEY);
        View page = survey.findViewById(R.id.callator_survey_content);
        View submit = survey.findViewById(R.id.callator_survey_button_submit);
        assertEquals(View.VISIBLE, find(page, TextView.class, "Fair").getVisibility());

        find(page, CallatorStarRatingBar.class, null).findViewById(R.id.callator_ratingbutton_3).performClick();
        idle();
        submit.performClick(); // the required slider is not moved yet
        idle();
        assertFalse(survey.isFinishing());

        find(page, SeekBar.class, null).setProgress(6); // 1 is its lowest value
        find(page, ToggleButton.class, "1").performClick();
        find(page, ToggleButton.class, "2").performClick(); // one NPS choice at a time
        idle();
        submit.performClick();
        idle();

        // q1 answers 4 from ratingbutton_3, q2 answers 7 from progress 6 plus min 1, and q3 keeps
        // only n2, the last NPS choice.
        assertSubmitted(survey, "s2", "\"questions\":[{\"id\":\"q1\",\"answers\":[{\"value\":4}]},"
                + "{\"id\":\"q2\",\"answers\":[{\"value\":7}]},{\"id\":\"q3\",\"answers\":[{\"id\":\"n2\"}]}]");
    }

    @Test
    public void dropdownRadioAndCommentAreShownAnsweredAndSubmitted() throws Exception {
        Activity survey = show(CHOICE_SURVEY, THEME);
        View page = survey.findViewById(R.id.callator_survey_content);
        View submit = survey.findViewById(R.id.callator_survey_button_submit);

        find(page, Spinner.class, null).setSelection(2); // after the "Please choose" item
        find(page, RadioButton.class, "Morning").performClick();
        RadioButton evening = find(page, RadioButton.class, "Evening");
        evening.performClick(); // one radio choice at a time
        find(page, EditText.class, null).setText("Late"); // the radio question's comment box
        idle();
        // The chosen radio tile takes the theme's radio_tile_checkedbackground colour.
        assertEquals(0xFF2E7D32, ((GradientDrawable) evening.getBackground().getCurrent()).getColor().getDefaultColor());
        submit.performClick(); // the required comment is empty
        idle();
        assertFalse(survey.isFinishing());

        // Empty text now matches only q3's box, because q2's comment box already holds "Late".
        find(page, EditText.class, "").setText(" Nice ");
        idle();
        submit.performClick();
        idle();

        // The radio answer carries both the choice id and its comment. " Nice " is submitted
        // trimmed, as "Nice".
        assertSubmitted(survey, "s3", "\"questions\":[{\"id\":\"q1\",\"answers\":[{\"id\":\"milk\"}]},"
                + "{\"id\":\"q2\",\"answers\":[{\"id\":\"pm\"},{\"value\":\"Late\"}]},{\"id\":\"q3\",\"answers\":[{\"value\":\"Nice\"}]}]");
    }

    @Test
    public void ruleShowsAndRequiresAQuestionByAnAnswer() throws Exception {
        Activity survey = show(RULE_SURVEY);
        View page = survey.findViewById(R.id.callator_survey_content);
        View submit = survey.findViewById(R.id.callator_survey_button_submit);
        EditText comment = find(page, EditText.class, null);
        idle(); // the first layout evaluates the rules
        assertEquals(View.GONE, ((View) comment.getParent()).getVisibility());

        // ratingbutton_1 rates 2, which makes r1 (lte 2) true and r2 (gte 4) false, so q2 shows
        // and q3 stays hidden.
        find(page, CallatorStarRatingBar.class, null).findViewById(R.id.callator_ratingbutton_1).performClick();
        idle();
        assertEquals(View.VISIBLE, ((View) comment.getParent()).getVisibility());
        submit.performClick(); // shown by the rule, and required by it
        idle();
        assertFalse(survey.isFinishing());

        comment.setText("Noise");
        idle();
        submit.performClick(); // q3 is hidden, so it can't be answered and doesn't hold the survey back
        idle();

        assertSubmitted(survey, "s4", "\"questions\":[{\"id\":\"q1\",\"answers\":[{\"value\":2}]},"
                + "{\"id\":\"q2\",\"answers\":[{\"value\":\"Noise\"}]}]");
    }

    /** Offers the survey (with its theme, if given) as a survey ad shown in the app, syncs and shows it. */
    private Activity show(String definition, String... theme) throws Exception {
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        // The folder part of each key names the resource, for example configs_surveyDefinition for
        // the definition.
        files.put("configs_surveyDefinition/s.json", definition.getBytes("UTF-8"));
        if (theme.length > 0) {
            files.put("configs_surveyThemeDefinition/t.json", theme[0].getBytes("UTF-8"));
        }
        files.put("images_THANKYOUBCK/thanks.png", "png".getBytes());
        Map<String, String> fields = new LinkedHashMap<String, String>();
        // SUR_KEY makes the offer a survey ad, and trigger 8 lets displayInAppCampaign show it.
        fields.put("hotKey", "SUR_KEY");
        fields.put("trigger", "8");
        sdk.server.offer(601, "Tell us", files, fields);
        // Forced, so the daily request limit cannot hold the sync back.
        DownloadService.startServiceForceDownload(sdk.app);
        Jobs.run();
        CallatorService.displayInAppCampaign(601);
        // Robolectric records started activities without creating them, so the survey screen is
        // built here from the recorded intent.
        Jobs.runUntil(() -> shadowOf(sdk.app).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(SurveyActivity.class, shadowOf(sdk.app).getNextStartedActivity()).setup().get();
    }

    private void assertSubmitted(Activity survey, String surveyId, String questions) throws Exception {
        assertTrue(survey.isFinishing());
        assertEquals(ThankYouActivity.class.getName(),
                shadowOf(sdk.app).getNextStartedActivity().getComponent().getClassName());
        // The responses request may arrive after the screen closes, so jobs are run until a PUT to
        // the survey's responses URI shows up.
        assertTrue(Jobs.runUntil(() -> sdk.server.received.stream().anyMatch(r -> r.startsWith("PUT /surveys/" + surveyId + "/responses/"))));
        assertTrue(sdk.server.received.stream().anyMatch(r -> r.contains(questions)));
    }

    private static void idle() {
        // Runs main-looper tasks due within 500 ms, so clicks and text changes reach the survey
        // before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The first view of the type, with the text unless it is null. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // A non-null text needs T to be a TextView or a subclass, since the view is cast to
        // TextView to compare. The search is depth first, checking the view itself before its
        // children.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
