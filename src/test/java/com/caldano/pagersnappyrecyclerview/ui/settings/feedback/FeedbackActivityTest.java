/*
 * Drives the feedback screen under Robolectric against a local HTTP form server whose address is
 * written into the static FeedbackSendTask.formUrl before each test; the server is stopped after
 * each test. Each test fills the email and description fields and taps the send button. It then
 * polls the main looper while the send runs off the main thread. Last, it checks what the server
 * recorded, whether the activity finished or showed a dialog, and whether the draft in
 * AppPreferences was kept. Failures are produced by stopping the server or by pointing the URL at
 * a path the server does not serve.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.feedback;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.caldano.pagersnappyrecyclerview.ui.settings.SettingsActivity;
import com.caldano.pagersnappyrecyclerview.util.AppPreferences;
import com.tenstudio.launcher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.feedback.FeedbackStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * A new server for every test; its received list holds one map of form fields per POST it
     * accepted.
     */
    private FeedbackStandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new FeedbackStandInServer();
        // formUrl is static, so any test that needs another URL must overwrite it after this
        // method has run, as the error-answer test does.
        FeedbackSendTask.formUrl = server.formUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static FeedbackActivity start() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById is called.
        return Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    /**
     * Only the two text fields are set; the radio group keeps its layout default unless a test
     * checks a button itself.
     */
    private static void fill(FeedbackActivity activity, String email, String description) {
        ((EditText) activity.findViewById(R.id.email_edittext)).setText(email);
        ((EditText) activity.findViewById(R.id.description_edittext)).setText(description);
    }

    @Test
    public void validFormSentFromTheSettingsRowIsPostedToTheFormServer() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.a_settings_feedback).performClick();
        // Robolectric records the launch intent instead of starting the activity, so the test
        // asserts its target and then builds FeedbackActivity from that same intent.
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        ((RadioGroup) activity.findViewById(R.id.feedback_fragment_radio_group)).check(R.id.feedback_radio_idea);
        fill(activity, "user@example.com", "Add a dark dock");
        activity.findViewById(R.id.fab).performClick();
        // The request runs on another thread, so each round sleeps for real and then drains the
        // main looper to let the result callback run; the loop ends once the activity is
        // finishing, or after 100 rounds.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            // Also moves the paused looper's clock by 100 ms a round, so messages posted with a
            // delay run as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(1, server.received.size());
        Map<String, String> form = server.received.get(0);
        // The checked idea button arrives as this exact text under its form key, next to the
        // description and email under theirs.
        assertEquals("index: 1", form.get("entry.1032188428"));
        assertEquals("Add a dark dock", form.get("entry.1810005637"));
        assertEquals("user@example.com", form.get("entry.362780299"));
        // A successful send leaves no stored draft.
        assertNull(AppPreferences.getFeedback(activity));
        assertTrue(activity.isFinishing());
        // On success the activity both finishes and starts SettingsActivity.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongEmailIsNotSent() throws Exception {
        FeedbackActivity activity = start();
        fill(activity, "user@", "Hello");
        activity.findViewById(R.id.fab).performClick();
        // There is no polling loop because an invalid email is expected to be rejected before any
        // request is made; the single short wait and idle are enough to show the snackbar.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.invalidEmailSnackbar.isShown());
        assertEquals(0, server.received.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedSendKeepsTheDraftForNextTime() throws Exception {
        // With the server down, the POST cannot connect, which exercises the failure path.
        server.stop();
        FeedbackActivity first = start();
        ((RadioGroup) first.findViewById(R.id.feedback_fragment_radio_group)).check(R.id.feedback_radio_idea);
        fill(first, "me@example.com", "Half written");
        first.findViewById(R.id.fab).performClick();
        // Polls the sending flag rather than isFinishing, because a failed send never finishes the
        // activity.
        for (int i = 0; i < 100 && first.sending; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(first.sending);
        // The failure is reported by a dialog that is still showing, and the activity stays open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(first.isFinishing());

        // A second activity started in the same test reads the draft the failed send stored, so
        // both fields and the idea button come back as they were.
        FeedbackActivity activity = start();
        assertEquals("me@example.com", ((EditText) activity.findViewById(R.id.email_edittext)).getText().toString());
        assertEquals("Half written", ((EditText) activity.findViewById(R.id.description_edittext)).getText().toString());
        assertEquals(R.id.feedback_radio_idea,
                ((RadioGroup) activity.findViewById(R.id.feedback_fragment_radio_group)).getCheckedRadioButtonId());
    }

    @Test
    public void errorAnswerFromTheFormKeepsTheDraft() throws Exception {
        // The server is running but gets a path it is expected to answer with an error, so this
        // covers an error response as opposed to the connection failure above.
        FeedbackSendTask.formUrl = server.formUrl() + "-missing";
        FeedbackActivity activity = start();
        fill(activity, "me@example.com", "Kept");
        activity.findViewById(R.id.fab).performClick();
        for (int i = 0; i < 100 && activity.sending; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(AppPreferences.getFeedback(activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void screenClosedWhileSendingShowsNoDialog() {
        server.stop();
        List<Runnable> held = new ArrayList<>();
        // The AsyncTask executor now only collects the background work into held, so the activity
        // can be torn down before the send starts.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        fill(controller.get(), "me@example.com", "Kept");
        controller.get().findViewById(R.id.fab).performClick();
        // The whole lifecycle ends while the send is still pending.
        controller.pause().stop().destroy();
        // Runs the send only now; with the server stopped it fails, and the result posted to the
        // main looper must not open a dialog on the destroyed screen.
        held.get(0).run();
        ShadowLooper.idleMainLooper();
        // Robolectric resets its dialog record between tests, so null means no dialog at all was
        // created in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
