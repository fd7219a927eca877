/*
 * Click listener that opens the store page of one fixed package through
 * SettingsActivity.openStorePage, using the settings activity it was built with.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings;

import android.view.View;

class OtherAppClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    private final String packageName;

    OtherAppClickListener(SettingsActivity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public void onClick(View view) {
        SettingsActivity.openStorePage(activity, packageName);
    }
}
