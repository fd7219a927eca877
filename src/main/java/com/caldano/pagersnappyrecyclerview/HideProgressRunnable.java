/*
 * Runnable that hides the launcher's loading container (GONE, so it also frees its layout space)
 * and stops the pulse animation.
 */
package com.caldano.pagersnappyrecyclerview;

import android.view.View;

class HideProgressRunnable implements Runnable {

    final MainLauncherActivity launcher;

    HideProgressRunnable(MainLauncherActivity launcher) {
        this.launcher = launcher;
    }
    @Override
    public void run() {
        launcher.loadingContainer.setVisibility(View.GONE);
        launcher.cancelPulseAnimation();
    }
}
