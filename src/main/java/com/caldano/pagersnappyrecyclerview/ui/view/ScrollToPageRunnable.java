/*
 * Jumps the edge scroll view to targetPage once it has a width, then sets currentPage and notifies
 * the paging listener. It does nothing if another scroll has replaced it as pendingScroll.
 */
package com.caldano.pagersnappyrecyclerview.ui.view;

class ScrollToPageRunnable implements Runnable {
	final HorizontalScrollViewWithEdge edge;
	final int targetPage;

	ScrollToPageRunnable(HorizontalScrollViewWithEdge edge, int targetPage) {
		this.edge = edge;
		this.targetPage = targetPage;
	}

	@Override
	public void run() {
		if (edge.pendingScroll == this) {
			if (edge.getWidth() > 0) {
				// Page 2 at width 1080 scrolls to x = 2160.
				edge.scrollTo(targetPage * edge.getWidth(), 0);
				edge.currentPage = targetPage;
				edge.pagingListener.onIndexChanged(edge.currentPage);
				edge.pendingScroll = null;
			} else {
				// not laid out yet, try again later
				edge.post(this);
			}
		}
	}
}
