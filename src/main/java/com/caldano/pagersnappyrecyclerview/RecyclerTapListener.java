package com.caldano.pagersnappyrecyclerview;

import com.caldano.pagersnappyrecyclerview.recycler.PagingRecyclerView;

class RecyclerTapListener implements PagingRecyclerView.onRecyclerSingleTap {

    final MainLauncherActivity launcher;

    RecyclerTapListener(MainLauncherActivity launcher) {
        this.launcher = launcher;
    }

    @Override
    public boolean onTap() {
        if (launcher.layoutEditController.isEditing()) {
            launcher.layoutEditController.exitEditMode();
            return true;
        }
        return false;
    }
}
