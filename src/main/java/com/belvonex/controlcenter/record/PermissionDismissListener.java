/*
 * Closes the given PermissionRequestActivity when its dialog is dismissed, so the permission flow
 * ends together with the dialog.
 */
package com.belvonex.controlcenter.record;

import android.content.DialogInterface;

class PermissionDismissListener implements DialogInterface.OnDismissListener {
    final PermissionRequestActivity activity;

    PermissionDismissListener(PermissionRequestActivity permissionRequestActivity) {
        this.activity = permissionRequestActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
