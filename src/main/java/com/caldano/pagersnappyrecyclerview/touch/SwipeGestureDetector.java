package com.caldano.pagersnappyrecyclerview.touch;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that takes a scroll or fling only when {@link #isSwipeAllowed} allows it
 */
public abstract class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

    public abstract boolean isSwipeAllowed(MotionEvent e1, MotionEvent e2);

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return isSwipeAllowed(e1, e2);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return isSwipeAllowed(e1, e2);
    }
}
