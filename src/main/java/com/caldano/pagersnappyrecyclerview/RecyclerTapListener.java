/*
 * Single-tap handler for the paging recycler: a tap in layout edit mode stops editing and returns
 * true; otherwise it returns false.
 */
package com.caldano.pagersnappyrecyclerview;

import com.caldano.pagersnappyrecyclerview.recycler.PagingRecyclerView;

class RecyclerTapListener implements PagingRecyclerView.onRecyclerSingleTap {

    final MainLauncherActivity launcher;

    RecyclerTapListener(MainLauncherActivity launcher) {
        this.launcher = launcher;
    }

    @Override
    public boolean onSingleTap() {
        if (launcher.layoutEditController.isEditMode()) {
            launcher.layoutEditController.stop();
            return true;
        }
        return false;
    }
}
