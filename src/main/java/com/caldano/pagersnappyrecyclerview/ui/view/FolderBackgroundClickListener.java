package com.caldano.pagersnappyrecyclerview.ui.view;

import android.view.View;

/**
 * Tapping the dimmed background closes the open folder
 */
class FolderBackgroundClickListener implements View.OnClickListener {
    final FolderManager manager;

    FolderBackgroundClickListener(FolderManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.hideFolder();
    }
}
