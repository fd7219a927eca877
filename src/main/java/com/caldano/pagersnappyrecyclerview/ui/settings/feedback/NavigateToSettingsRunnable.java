/*
 * Returns from feedback to settings after a successful send. The two flags start SettingsActivity
 * as the root of a fresh task with the old stack cleared, and finish closes the feedback screen.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.feedback;

import android.content.Intent;

import com.caldano.pagersnappyrecyclerview.ui.settings.SettingsActivity;

class NavigateToSettingsRunnable implements Runnable {
    final FeedbackActivity activity;

    NavigateToSettingsRunnable(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
