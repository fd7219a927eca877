/*
 * Delayed task that starts the locked app after a correct PIN and closes the PIN screen.
 */
package com.caldano.pagersnappyrecyclerview.securedapps;

class LaunchAppRunnable implements Runnable {
    final PinActivity activity;

    LaunchAppRunnable(final PinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.launchTargetApp();
    }
}
