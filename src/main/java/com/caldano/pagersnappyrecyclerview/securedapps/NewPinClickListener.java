/*
 * Back-button handler that throws away the recorded code and restarts setting a new PIN from the
 * first step.
 */
package com.caldano.pagersnappyrecyclerview.securedapps;

import android.view.View;

class NewPinClickListener implements View.OnClickListener {
    final PinActivity activity;

    NewPinClickListener(final PinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        this.activity.startNewPinSetup();
    }
}
