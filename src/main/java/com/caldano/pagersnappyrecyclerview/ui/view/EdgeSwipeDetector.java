package com.caldano.pagersnappyrecyclerview.ui.view;

import android.view.MotionEvent;

import com.caldano.pagersnappyrecyclerview.touch.SwipeGestureDetector;

class EdgeSwipeDetector extends SwipeGestureDetector {
	final HorizontalScrollViewWithEdge edge;

	EdgeSwipeDetector(HorizontalScrollViewWithEdge edge) {
		this.edge = edge;
	}

	@Override
	public boolean isSwipeAllowed(MotionEvent e1, MotionEvent e2) {
		// Without a start event there is no direction to judge, so the swipe is refused.
		if (e1 == null) {
			return false;
		}
		// A swipe with no horizontal movement falls through and is allowed.
		if (e2.getX() - e1.getX() < 0) {
			// swiping left: let the pager handle it
			return false;
		} else if (e2.getX() - e1.getX() > 0 && edge.pagingRecyclerView.getCurrentPage() > 0) {
			// swiping right is only taken on the pager's first page
			return false;
		}
		return true;
	}
}
