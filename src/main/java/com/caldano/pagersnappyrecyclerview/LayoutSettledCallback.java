/*
 * Once the tab layout reports it has settled, sizes the launcher's grid views from the
 * app_main_params array, then starts the asynchronous initialization loader.
 */
package com.caldano.pagersnappyrecyclerview;

import com.caldano.pagersnappyrecyclerview.recycler.RecyclerGridParams;
import com.caldano.pagersnappyrecyclerview.ui.view.AppTabCustomLayout;
import com.tenstudio.launcher.R;

class LayoutSettledCallback implements AppTabCustomLayout.LayoutSettledListener {

    final MainLauncherActivity launcher;

    LayoutSettledCallback(MainLauncherActivity launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onLayoutSettled() {
        launcher.initializeViewSizes(RecyclerGridParams.fromResource(launcher, R.array.app_main_params));

        // initLoader with id -10 reuses an existing loader with that id rather than creating
        // another.
        launcher.getSupportLoaderManager().initLoader(
                -10, null, launcher.new AsyncInitializationLoaderManager());

    }
}
