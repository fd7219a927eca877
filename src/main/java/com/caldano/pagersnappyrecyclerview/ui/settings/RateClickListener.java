/*
 * Handles the Rate button of the rate dialog: it closes the dialog, opens the app's store page,
 * and records the app as rated so the back-key rate prompt is skipped later.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings;

import android.view.View;

import com.caldano.pagersnappyrecyclerview.util.AppPreferences;

class RateClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    RateClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.rateDialog.dismiss();

        SettingsActivity.openStorePage(activity, activity.getPackageName());

        AppPreferences.setAppRated(activity.getApplicationContext(), true);

    }
}
