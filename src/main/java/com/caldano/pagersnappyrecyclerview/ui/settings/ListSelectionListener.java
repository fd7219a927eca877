/*
 * Routes a wallpaper source choice from a list dialog to the settings activity. Item 0 opens the
 * preloaded wallpaper picker, item 1 opens the gallery picker, and any other index does nothing.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

class ListSelectionListener implements MaterialDialog.ListCallback {

    final SettingsActivity activity;

    ListSelectionListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        switch (which) {
            case 0:
                activity.pickPreloadedWallpaper();
                break;
            case 1:
                activity.pickWallpaperFromGallery();
                break;
        }
    }
}
