/*
 * Immutable record of one feedback entry as passed to AppPreferences. It holds the choice text
 * from FeedbackActivity.getSelectedChoice, the description, the email, and a sent flag that
 * restoreDraft checks before refilling the form.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.feedback;

public class FeedbackDraft {
    private String choice;
    private String description;
    private String email;
    private boolean sent;

    public FeedbackDraft(String choice, String description, String email, boolean sent) {
        this.choice = choice;
        this.description = description;
        this.email = email;
        this.sent = sent;
    }

    public String getEmail() {
        return email;
    }

    public String getDescription() {
        return description;
    }

    public String getChoice() {
        return choice;
    }

    public boolean isSent() {
        return sent;
    }
}
