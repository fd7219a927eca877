/*
 * Runnable that starts the launcher's pulse animation when run; HideProgressRunnable stops it.
 */
package com.caldano.pagersnappyrecyclerview;

class UpdateRunnable implements Runnable {

    final MainLauncherActivity launcher;

    UpdateRunnable(MainLauncherActivity launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        launcher.startPulseAnimation();
    }
}
