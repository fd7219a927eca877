/*
 * Saves the tapped dialog index unchanged as the launcher style and raises the style-changed flag
 * before closing the dialog. The order of the dialog's items therefore defines the stored style
 * values.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings;

import android.content.DialogInterface;

import com.caldano.pagersnappyrecyclerview.util.AppPreferences;

class FolderStyleListener implements DialogInterface.OnClickListener {

    final SettingsActivity activity;

    FolderStyleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dev.tools.log.Logger.log("folder style: " + which);
        AppPreferences.setLauncherStyle(activity, which);
        AppPreferences.setStyleChanged(activity, true);
        dialog.dismiss();
    }
}
