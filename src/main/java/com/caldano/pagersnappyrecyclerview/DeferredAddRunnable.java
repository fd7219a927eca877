package com.caldano.pagersnappyrecyclerview;

import com.caldano.pagersnappyrecyclerview.recycler.adapter.AppData;

class DeferredAddRunnable implements Runnable {

    final MainLauncherActivity.AsyncInitializationLoader loader;
    final AppData item;

    DeferredAddRunnable(MainLauncherActivity.AsyncInitializationLoader loader, AppData item) {
        this.loader = loader;
        this.item = item;
    }

    @Override
    public void run() {
        loader.launcher.appManager.getAdapter().addItem(item, -1);
    }
}
