/*
 * Click listener for a dialog's positive button that launches the stored intent with
 * startActivityForResult, so the outcome reaches the activity's onActivityResult under the stored
 * request code.
 */
package com.belvonex.controlcenter.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

final class ActivityResultClickListener implements DialogInterface.OnClickListener {

    final Activity activity;
    final Intent intent;
    final int requestCode;

    ActivityResultClickListener(Activity activity, Intent intent, int requestCode) {
        this.activity = activity;
        this.intent = intent;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // No activity handles the intent, so an error dialog asks the user to enable the
            // permission by hand.
            PermissionUtils.Dialog.createNoActivityDialog(activity).show();
        }
    }
}
