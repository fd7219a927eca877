/*
 * Runnable that sets the loader activity's loading text to "Finishing"; it touches a view, so it
 * must run on the UI thread.
 */
package com.caldano.pagersnappyrecyclerview;

class FinishingRunnable implements Runnable {

    final MainLauncherActivity.AsyncInitializationLoader loader;

    FinishingRunnable(MainLauncherActivity.AsyncInitializationLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.activity.loadingText.setText("Finishing");
    }
}
