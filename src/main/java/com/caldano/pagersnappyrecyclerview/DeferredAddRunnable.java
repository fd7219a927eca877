package com.caldano.pagersnappyrecyclerview;

import dev.tools.log.Logger;

import com.caldano.pagersnappyrecyclerview.recycler.adapter.AppData;

/**
 * Holds one app item reported during loading; running it only logs that item and changes no views.
 */
class DeferredAddRunnable implements Runnable {

    final MainLauncherActivity.AsyncInitializationLoader loader;
    final AppData item;

    DeferredAddRunnable(MainLauncherActivity.AsyncInitializationLoader loader, AppData item) {
        this.loader = loader;
        this.item = item;
    }

    @Override
    public void run() {
        // the pages are built from the database once the loading finishes
        Logger.log("added", item);
    }
}
