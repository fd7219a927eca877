package com.caldano.pagersnappyrecyclerview;

import com.caldano.pagersnappyrecyclerview.ui.view.HorizontalScrollViewWithEdge;

class ScrollSyncListener implements HorizontalScrollViewWithEdge.OnScrollChangedListener {

    final MainLauncherActivity launcher;

    ScrollSyncListener(MainLauncherActivity launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onScrollX(int scrollX) {
        int[] firstscollChildPosition = new int[2];
        int[] widgetCollletChildPosition = new int[2];
        launcher.footerRecycler.getLocationOnScreen(firstscollChildPosition);
        launcher.widgetScrollContainer.getLocationOnScreen(widgetCollletChildPosition);
        launcher.footBlurView.setLeftScroll(firstscollChildPosition[0]);
        launcher.searchBlurView.setLeftScroll(widgetCollletChildPosition[0]);
    }
}
