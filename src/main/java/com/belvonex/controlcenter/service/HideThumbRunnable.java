/*
 * Hides the drag thumb; SlideOutViewBase.moveTo posts it to the content whenever slide progress is
 * above zero.
 */
package com.belvonex.controlcenter.service;

import android.view.View;

class HideThumbRunnable implements Runnable {
    final SlideOutViewBase view;

    HideThumbRunnable(SlideOutViewBase slideOutViewBase) {
        this.view = slideOutViewBase;
    }

    @Override
    public void run() {
        this.view.getDragThumb().setVisibility(View.INVISIBLE);
    }
}
