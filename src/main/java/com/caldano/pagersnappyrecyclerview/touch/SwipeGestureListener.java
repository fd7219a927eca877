package com.caldano.pagersnappyrecyclerview.touch;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * An implementation of a gesture listener that uses a
 * {@link onTouchEndedListener onTouchEndedListener} to notify
 * about events.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

  /**
   * Minimum horizontal fling speed, in pixels per second, that counts as a left or right fling.
   */
  private static final int TOUCH_THRESHOLD = 800;

  onTouchEndedListener listener;
  boolean scrolling;

  public SwipeGestureListener(onTouchEndedListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                         float velocityY) {
    try {
      // Mostly vertical flings count as scrolls. For example, vy=1600 and vx=1000 give 1600 >
      // 1500, so no horizontal fling is reported.
      if (Math.abs(velocityY) > Math.abs(velocityX) * 1.5) {
        scrolling = true;
        return false;
      }
      // Horizontal flings slower than 800 px/s in either direction also fall through as a scroll.
      if (velocityX > TOUCH_THRESHOLD) {
        scrolling = false;
        return listener.onFlingRight();
      } else if (velocityX < -TOUCH_THRESHOLD) {
        scrolling = false;
        return listener.onFlingLeft();
      }
      scrolling = true;
    } catch (Exception e) {
      Log.e("Fling", "There was an error processing the Fling event:" + e
          .getMessage());
    }
    return false;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    // Marks the gesture as a scroll so the UP that ends it reports onScrollRelease. Returning
    // false leaves the event unconsumed.
    scrolling = true;
    return false;
  }

  /**
   * This fires only after the double-tap timeout passes without a second tap.
   */
  @Override public boolean onSingleTapConfirmed(MotionEvent e) {
    return listener.onTap();
  }

  /**
   * An observer interface that allows listening to touch end events.
   */
  public interface onTouchEndedListener {

    /**
     * Called when a single tap is confirmed.
     */
    boolean onTap();

    /**
     * Called on a touch up event that didn't fling-left or fling-right.
     */
    boolean onRelease();

    /**
     * Called on a touch up event after the user scrolled.
     */
    boolean onScrollRelease();

    /**
     * Called when the user flings to the right.
     */
    boolean onFlingRight();

    /**
     * Called when the user flings to the left.
     */
    boolean onFlingLeft();

  }

  /**
   * The returned touch listener and the gesture listener share one scrolling flag, which decides
   * which release callback fires.
   */
  public static View.OnTouchListener createTouchListener(Context context, onTouchEndedListener listener) {
    SwipeGestureListener swipeListener = new SwipeGestureListener(listener);
    GestureDetectorCompat gestures = new GestureDetectorCompat(context, swipeListener);
    // With long press off, a finger held and then moved still produces scroll events instead of
    // being swallowed by a long press.
    gestures.setIsLongpressEnabled(false);

    return new GestureTouchListener(gestures, swipeListener);
  }

}
