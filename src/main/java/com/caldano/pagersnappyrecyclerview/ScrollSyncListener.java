/*
 * On each horizontal scroll, reads the on-screen positions of the footer recycler and the widget
 * container and passes their x offsets to the two blur views.
 */
package com.caldano.pagersnappyrecyclerview;

import com.caldano.pagersnappyrecyclerview.ui.view.HorizontalScrollViewWithEdge;

class ScrollSyncListener implements HorizontalScrollViewWithEdge.OnScrollChangedListener {

    final MainLauncherActivity launcher;

    ScrollSyncListener(MainLauncherActivity launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onScrollX(int scrollX) {
        // getLocationOnScreen fills index 0 with x and index 1 with y; only x is used.
        int[] footerLocation = new int[2];
        int[] widgetLocation = new int[2];
        launcher.footerRecycler.getLocationOnScreen(footerLocation);
        launcher.widgetScrollContainer.getLocationOnScreen(widgetLocation);
        launcher.footBlurView.setLeftScroll(footerLocation[0]);
        launcher.searchBlurView.setLeftScroll(widgetLocation[0]);
    }
}
