/*
 * Handles the send button by reading the email and description. Only when the email matches the
 * platform's address pattern does it save them as a draft, show the sending snackbar and execute a
 * new task. The task gets choice, description and email in the order FeedbackSendTask reads them.
 * Otherwise it shows the invalid-email snackbar.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.feedback;

import android.view.View;
import android.widget.EditText;

import com.tenstudio.launcher.R;

class SendClickListener implements View.OnClickListener {
    final FeedbackActivity activity;

    SendClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Create new task, because we can't execute task twice.
        activity.sendTask = new FeedbackSendTask(activity);
        String email = ((EditText) activity.findViewById(R.id.email_edittext)).getText().toString();
        String description = ((EditText)activity.findViewById(R.id.description_edittext)).getText().toString();
        if (activity.isValidEmail(email)) {
            // Saving before sending means a failed or interrupted send still leaves the text for
            // restoreDraft.
            activity.saveDraft(activity.getSelectedChoice(), description, email);
            activity.sendingSnackbar.show();
            activity.sendTask.execute(activity.getSelectedChoice(), description, email);

        } else {
            activity.invalidEmailSnackbar.show();
        }
    }
}
