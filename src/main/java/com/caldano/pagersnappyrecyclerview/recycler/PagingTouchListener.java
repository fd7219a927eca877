package com.caldano.pagersnappyrecyclerview.recycler;

import com.caldano.pagersnappyrecyclerview.touch.SwipeGestureListener;

class PagingTouchListener implements SwipeGestureListener.onTouchEndedListener {
    final PagingRecyclerView pagingView;

    PagingTouchListener(PagingRecyclerView pagingRecyclerView) {
        pagingView = pagingRecyclerView;
    }

    @Override
    public boolean onTap() {
        if (pagingView.drag != null) {
            return pagingView.drag.isDragging();
        }
        return false;
    }

    @Override
    public boolean onRelease() {
        this.pagingView.snapToPage();
        return false;
    }

    @Override
    public boolean onFlingLeft() {
        PagingRecyclerView.access$1000(this.pagingView, 1, true);
        return true;
    }

    @Override
    public boolean onFlingRight() {
        PagingRecyclerView.access$1000(this.pagingView, -1, true);
        return true;
    }

    @Override
    public boolean onScrollRelease() {
        this.pagingView.snapToPage();
        return false;
    }
}
