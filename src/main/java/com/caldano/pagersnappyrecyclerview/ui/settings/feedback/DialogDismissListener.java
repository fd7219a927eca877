/*
 * Positive-button callback for the send-error dialog in FeedbackActivity. Pressing the button only
 * dismisses the dialog and leaves the saved draft and the form untouched.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.feedback;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class DialogDismissListener implements MaterialDialog.SingleButtonCallback {
    final FeedbackActivity activity;

    DialogDismissListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }
}
