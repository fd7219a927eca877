/*
 * End action for an animated hide that sets the corner GONE once it has shrunk to scale 0.
 */
package com.caldano.pagersnappyrecyclerview.roundcorners.views;

import android.view.View;

class HideViewRunnable implements Runnable {
    final CornerImageView view;

    HideViewRunnable(final CornerImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.setVisibility(View.GONE);
    }
}
