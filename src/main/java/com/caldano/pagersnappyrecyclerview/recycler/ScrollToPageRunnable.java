/*
 * Scrolls a PagingRecyclerView by one step of pages in the given direction when run, updates its
 * currentPage, and reports the result to the paging listener.
 */
package com.caldano.pagersnappyrecyclerview.recycler;

class ScrollToPageRunnable implements Runnable {
    final boolean smooth;
    final int direction;
    final PagingRecyclerView pagingView;

    ScrollToPageRunnable(PagingRecyclerView pagingRecyclerView, int direction, boolean smooth) {
        this.pagingView = pagingRecyclerView;
        this.direction = direction;
        this.smooth = smooth;
    }

    @Override
    public void run() {
        int goTo;
        int pageTo = this.pagingView.currentPage + this.direction;
        // A target outside the page range leaves currentPage unchanged, and the view scrolls to
        // the current page.
        if (pageTo < 0 || pageTo >= this.pagingView.getPageCount()) {
            goTo = this.pagingView.currentPage;
        } else {
            this.pagingView.currentPage = pageTo;
            goTo = this.pagingView.currentPage;
        }
        // Moving backwards targets the last cell of the page, forwards the first one
        if (this.direction >= 0 || goTo < 0) {
            goTo *= this.pagingView.pageModel.getCellsPerPage();
        } else {
            // Example with 20 cells: moving back to page 1 gives 2*20 - 1 = 39.
            goTo = ((goTo + 1) * this.pagingView.pageModel.getCellsPerPage()) - 1;
        }
        if (this.smooth) {
            this.pagingView.smoothScrollToPosition(goTo);
        } else {
            this.pagingView.scrollToPosition(goTo);
        }
        if (this.pagingView.pagingListener != null) {
            // The listener gets a page number counted from 1, and it is called even when the page
            // did not change.
            this.pagingView.pagingListener.onIndexChanged(this.pagingView.currentPage + 1);
        }
    }
}
