/*
 * Passes each touch event to a gesture detector. When the detector does not consume the event, a
 * finger lift becomes a release callback, using the scrolling flag that SwipeGestureListener sets
 * during scrolls, vertical flings and slow flings. A lift after scrolling calls onScrollRelease,
 * any other lift calls onRelease, and a cancel only clears the flag.
 */
package com.caldano.pagersnappyrecyclerview.touch;

import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener {

  final GestureDetectorCompat gestureDetector;
  final SwipeGestureListener listener;

  GestureTouchListener(GestureDetectorCompat gestureDetector, SwipeGestureListener listener) {
    this.gestureDetector = gestureDetector;
    this.listener = listener;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    // A consumed event, such as a fling whose left or right callback returned true, ends here and
    // fires no release callback.
    if (gestureDetector.onTouchEvent(motionEvent)) {
      return true;
    }
    // The flag is cleared before the callback, so the next gesture starts without it.
    if (listener.scrolling && motionEvent.getAction() == MotionEvent.ACTION_UP) {
      listener.scrolling = false;
      return listener.listener.onScrollRelease();
    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
      listener.scrolling = false;
      return listener.listener.onRelease();
    } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
      listener.scrolling = false;
    }
    return false;
  }
}
