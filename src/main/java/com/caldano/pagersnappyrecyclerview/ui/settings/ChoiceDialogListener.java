/*
 * Maps a dialog choice to the settings activity's thumb gravity flag. Item 1 sets it true, any
 * other index sets it false, and then the dialog closes.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings;

import android.content.DialogInterface;

class ChoiceDialogListener implements DialogInterface.OnClickListener {

    final SettingsActivity activity;

    ChoiceDialogListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 1) {
            activity.setThumbGravity(true);
        } else {
            activity.setThumbGravity(false);
        }
        dialog.dismiss();
    }
}
