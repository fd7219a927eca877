/*
 * Tracks system bar visibility to decide when the launcher should go back into immersive mode.
 */
package com.caldano.pagersnappyrecyclerview;

import android.view.View;

class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final MainLauncherActivity launcher;

    SystemUiVisibilityListener(MainLauncherActivity launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Any pending re-immerse run is cancelled first, so repeated changes never leave more than
        // one delayed run queued.
        launcher.handler.removeCallbacks(launcher.reimmerseRunnable);
        // A cleared fullscreen flag means the bars are showing, so re-immersion is marked pending
        // and retried after 5000 ms; with navigation hidden as well, it is marked not pending.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            launcher.reimmersePending = true;
            launcher.handler.postDelayed(launcher.reimmerseRunnable, 5000);
        } else if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
            launcher.reimmersePending = false;
        }
    }
}
