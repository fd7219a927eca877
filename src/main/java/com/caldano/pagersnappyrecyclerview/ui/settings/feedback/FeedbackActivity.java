/*
 * Collects a feedback message (a radio choice, a description and an email), stores it as a draft
 * and posts it in the background. onCreate builds the snackbars, a first task and the send button,
 * then refills the form from any unsent draft. SendClickListener checks the email, saves the draft
 * and starts a fresh FeedbackSendTask. The task calls back onSendStarted and onSendFinished. On
 * success the draft is cleared and settings reopens after a short delay. On failure a dialog
 * appears while the draft stays stored.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.feedback;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.caldano.pagersnappyrecyclerview.util.AppPreferences;
import com.tenstudio.launcher.R;

public class FeedbackActivity extends AppCompatActivity implements FeedbackSendTask.FeedbackAsyncTaskListener {
    /**
     * SendClickListener replaces this on every tap, because an AsyncTask can run only once.
     */
    FeedbackSendTask sendTask;

    private Snackbar sentSnackbar;
    Snackbar sendingSnackbar;
    Snackbar invalidEmailSnackbar;
    private Snackbar errorSnackbar;
    Handler handler = new Handler();
    /**
     * Set true between onSendStarted and onSendFinished.
     */
    boolean sending = false;

    private void setupSendButton() {
        Button fab = findViewById(R.id.fab);
        fab.setOnClickListener(new SendClickListener(this));
    }

    private void createSnackbars() {
        sentSnackbar = Snackbar.make(findViewById(R.id.feedback_toolbar), "Message send", Snackbar.LENGTH_SHORT);
        sendingSnackbar = Snackbar.make(findViewById(R.id.feedback_toolbar), "Sending...", Snackbar.LENGTH_LONG);
        invalidEmailSnackbar = Snackbar.make(findViewById(R.id.feedback_toolbar), "Wrong email", Snackbar.LENGTH_SHORT);
        errorSnackbar = Snackbar.make(findViewById(R.id.feedback_toolbar), "Sending error", Snackbar.LENGTH_SHORT);
    }

    private void restoreDraft() {
        FeedbackDraft draft = AppPreferences.getFeedback(getApplicationContext());
        if(draft != null && !draft.isSent()) {
            ((EditText)findViewById(R.id.email_edittext)).setText(draft.getEmail());
            ((EditText)findViewById(R.id.description_edittext)).setText(draft.getDescription());
            // The choice is stored as text from getSelectedChoice. Only "index: 0" selects the
            // first button; any other value, for example "index: 1", selects the second.
            int index = !draft.getChoice().equals("index: 0") ? 1 : 0;
            ((RadioButton) ((RadioGroup)findViewById(R.id.feedback_fragment_radio_group)).getChildAt(index)).setChecked(true);
        }
    }

    private void showSendErrorDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("Sending error");
        builder.content("Please try send it again later. Message was Saved");
        builder.cancelable(true);
        builder.positiveText("OK");
        builder.onPositive(new DialogDismissListener(this));
        builder.show();
    }

    @Override
    public void onSendStarted() {
        sending = true;
    }

    public String getSelectedChoice() {
        RadioGroup radioGroup = findViewById(R.id.feedback_fragment_radio_group);
        // The choice is recorded as the checked button's position among the group's children, so
        // the first button gives "index: 0".
        String selectedItem = "index: " +
                radioGroup.indexOfChild(findViewById(radioGroup.getCheckedRadioButtonId()));
        return selectedItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = findViewById(R.id.feedback_toolbar);
        setSupportActionBar(toolbar);
        createSnackbars();
        sendTask = new FeedbackSendTask(this);
        setupSendButton();
        restoreDraft();
    }

    public void saveDraft(String choice, String description, String email) {
        // Saved with sent set to false, so restoreDraft refills the form from it until it is
        // cleared after a successful send.
        FeedbackDraft draft = new FeedbackDraft(choice, description, email, false);
        AppPreferences.saveFeedback(getApplicationContext(), draft);
    }

    boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onSendFinished(boolean result) {
        sending = false;
        createSnackbars();
        if (sendingSnackbar.isShown())
        {
            sendingSnackbar.dismiss();
        }
        // On success the draft is removed, so restoreDraft finds nothing next time, and the 800 ms
        // delay lets the sent snackbar show before the screen is replaced. On failure the draft
        // saved before sending remains.
        if(result ) {
            sentSnackbar.show();
            AppPreferences.clearFeedback(getApplicationContext());
            handler.postDelayed(new NavigateToSettingsRunnable(this), 800L);

        } else {
            showSendErrorDialog();
        }
    }


}
