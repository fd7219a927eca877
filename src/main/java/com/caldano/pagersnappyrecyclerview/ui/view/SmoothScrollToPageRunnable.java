/*
 * Smoothly scrolls the edge view to targetPage, then sets currentPage and notifies the listener
 * only if notifyListener is set.
 */
package com.caldano.pagersnappyrecyclerview.ui.view;

class SmoothScrollToPageRunnable implements Runnable {
	final HorizontalScrollViewWithEdge edge;
	final int targetPage;
	final boolean notifyListener;

	SmoothScrollToPageRunnable(HorizontalScrollViewWithEdge edge, int targetPage, boolean notifyListener) {
		this.edge = edge;
		this.targetPage = targetPage;
		this.notifyListener = notifyListener;
	}

	@Override
	public void run() {
		// Cancelling the posted instant jump and clearing pendingScroll keeps a late jump from
		// overriding this scroll.
		if (edge.pendingScroll != null) {
			edge.removeCallbacks(edge.pendingScroll);
			edge.pendingScroll = null;
		}
		edge.smoothScrollTo(targetPage * edge.getWidth(), 0);
		edge.currentPage = targetPage;
		if (notifyListener) {
			edge.pagingListener.onIndexChanged(edge.currentPage);
		}
	}
}
