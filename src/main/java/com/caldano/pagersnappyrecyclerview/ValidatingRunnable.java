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
        loader.launcher.loadingProgress.setIndeterminate(false);
        loader.launcher.loadingProgress.setMax(maxValue);
        loader.launcher.loadingText.setText("Validating packages");
    }
}
