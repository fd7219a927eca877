/*
 * Runnable that sets the loader activity's progress bar to indeterminate with a maximum of 0 and
 * shows a message that the application was installed and is restarting.
 */
package com.caldano.pagersnappyrecyclerview;

class InstallDoneRunnable implements Runnable {

    final MainLauncherActivity.AsyncInitializationLoader loader;

    InstallDoneRunnable(MainLauncherActivity.AsyncInitializationLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.activity.loadingProgress.setIndeterminate(true);
        loader.activity.loadingProgress.setMax(0);
        loader.activity.loadingText.setText("Application installed, restarting");
    }
}
