/*
 * Handles the Later button of the rate dialog by only dismissing it, which leaves the rated flag
 * unset.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings;

import android.view.View;

class RateLaterClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    RateLaterClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.rateDialog.dismiss();
    }
}
