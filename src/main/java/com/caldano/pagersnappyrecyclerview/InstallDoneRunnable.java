package com.caldano.pagersnappyrecyclerview;

class InstallDoneRunnable implements Runnable {

    final MainLauncherActivity.AsyncInitializationLoader loader;

    InstallDoneRunnable(MainLauncherActivity.AsyncInitializationLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.launcher.loadingProgress.setIndeterminate(true);
        loader.launcher.loadingProgress.setMax(0);
        loader.launcher.loadingText.setText("Application installed, restarting");
    }
}
