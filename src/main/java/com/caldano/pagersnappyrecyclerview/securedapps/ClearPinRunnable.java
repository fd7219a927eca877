/*
 * Delayed task that empties the PIN field after a wrong entry has been shown.
 */
package com.caldano.pagersnappyrecyclerview.securedapps;

class ClearPinRunnable implements Runnable {
    final PinActivity activity;

    ClearPinRunnable(final PinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.pinInput.clearPin();
    }
}
