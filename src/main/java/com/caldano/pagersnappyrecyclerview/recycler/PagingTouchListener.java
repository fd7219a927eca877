/*
 * Maps finished swipe gestures on a PagingRecyclerView to paging: a left fling goes one page
 * forward, a right fling one page back, a release snaps to the nearest page, and a tap goes to the
 * optional single-tap listener.
 */
package com.caldano.pagersnappyrecyclerview.recycler;

import com.caldano.pagersnappyrecyclerview.touch.SwipeGestureListener;

class PagingTouchListener implements SwipeGestureListener.onTouchEndedListener {
    final PagingRecyclerView pagingView;

    PagingTouchListener(PagingRecyclerView pagingRecyclerView) {
        pagingView = pagingRecyclerView;
    }

    @Override
    public boolean onTap() {
        if (pagingView.singleTapListener != null) {
            return pagingView.singleTapListener.onSingleTap();
        }
        return false;
    }

    @Override
    public boolean onRelease() {
        this.pagingView.snapToNearestPage();
        // Returns false, so the release is not reported as consumed.
        return false;
    }

    @Override
    public boolean onFlingLeft() {
        this.pagingView.scrollByPages(1, true);
        return true;
    }

    @Override
    public boolean onFlingRight() {
        this.pagingView.scrollByPages(-1, true);
        return true;
    }

    @Override
    public boolean onScrollRelease() {
        this.pagingView.snapToNearestPage();
        return false;
    }
}
