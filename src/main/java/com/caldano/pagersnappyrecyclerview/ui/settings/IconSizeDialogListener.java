/*
 * Saves the icon size choice from a dialog and refreshes the size label on the settings activity.
 * It then broadcasts a local kill intent for the main activity before closing the dialog.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.caldano.pagersnappyrecyclerview.util.AppPreferences;

class IconSizeDialogListener implements DialogInterface.OnClickListener {

    final SettingsActivity activity;

    IconSizeDialogListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item 0 stores false and any other index stores true.
        if (which == 0) {
            AppPreferences.setIconSize(activity, false);
        } else {
            AppPreferences.setIconSize(activity, true);
        }
        activity.updateIconSizeText();
        //Close the main activity
        android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("MainActivity.KILL"));
        dialog.dismiss();
    }
}
