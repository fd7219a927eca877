/*
 * Runnable that puts the loader activity's progress bar into determinate mode with maxValue as its
 * maximum and shows "Validating packages"; for example, a maxValue of 40 gives 40 steps.
 */
package com.caldano.pagersnappyrecyclerview;

class ValidatingRunnable implements Runnable {

    final MainLauncherActivity.AsyncInitializationLoader loader;
    final int maxValue;

    ValidatingRunnable(MainLauncherActivity.AsyncInitializationLoader loader, int maxValue) {
        this.loader = loader;
        this.maxValue = maxValue;
    }

    @Override
    public void run() {
        loader.activity.loadingProgress.setIndeterminate(false);
        loader.activity.loadingProgress.setMax(maxValue);
        loader.activity.loadingText.setText("Validating packages");
    }
}
