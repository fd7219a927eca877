/*
 * Decides whether a touch gesture has become a drag along one axis, which subclasses supply
 * through getPosition; Vertical reads Y. interceptTouchEvent tracks a single active pointer and
 * the last position seen for it. It turns dragging on once that pointer moves more than the touch
 * slop from that position. From then on, move events return true at once and the parent is asked
 * not to intercept, until an up or cancel event or reset clears the state.
 */
package com.belvonex.controlcenter.views;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class TouchInterceptor {

  public boolean isDragging() {
    return dragging;
  }

  public void reset() {
    dragging = false;
    activePointerId = -1;
  }

  private static final String TAG = "TouchInterceptor";

  private boolean dragging;
  private float lastTouchPosition;
  private int activePointerId;
  private final View view;
  private final int touchSlop;

  abstract float getPosition(MotionEvent event);

  abstract float getPosition(MotionEvent event, int pointerIndex);

  public TouchInterceptor(View view, float slopMultiplier) {
    this.view = view;
    // Scaled system slop times the multiplier, truncated to int: a slop of 8 with a multiplier of
    // 1.3 gives 10 pixels.
    touchSlop = (int) (ViewConfiguration.get(view.getContext()).getScaledTouchSlop() * slopMultiplier);
  }

  /** Keeps track of the current, active pointer being tracked, falling back to any others if the active one is lifted. */
  private void updateActivePointer(MotionEvent ev) {
    // For a pointer-up action this yields the index of the lifted pointer; if it was the active
    // one, the other of the first two pointers takes over.
    int pointerUp = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    int pointerId = ev.getPointerId(pointerUp);
    if (pointerId == activePointerId) {
      int newPos = pointerUp == 0 ? 1 : 0;
      lastTouchPosition = getPosition(ev, pointerUp);
      activePointerId = ev.getPointerId(newPos);
    }
  }

  public boolean interceptTouchEvent(MotionEvent ev) {
    // While dragging, move events return early without updating the last position or rechecking
    // the slop.
    if (ev.getAction() == MotionEvent.ACTION_MOVE) {
      if (dragging) {
        return true;
      }
    }

    int action = ev.getAction() & MotionEvent.ACTION_MASK;
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        lastTouchPosition = getPosition(ev);
        activePointerId = ev.getPointerId(0);
        break;

      case MotionEvent.ACTION_MOVE:
        // -1 means no down event has been seen since the last up, cancel or reset.
        if (activePointerId == -1) {
          break;
        }

        int pointerIndex = ev.findPointerIndex(activePointerId);
        if (pointerIndex == -1) {
          Log.e(TAG, "Invalid pointerId=" + activePointerId + " in onInterceptTouchEvent");
          break;
        }

        final float pos = getPosition(ev, pointerIndex);
        final float diff = Math.abs(pos - lastTouchPosition);
        // Example: with a slop of 10, a move of 11 pixels from the last position starts the drag,
        // while a move of exactly 10 does not.
        if (diff > touchSlop) {
          dragging = true;
          lastTouchPosition = pos;
          if (view.getParent() != null) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
          }
        }
        break;

      case MotionEvent.ACTION_POINTER_DOWN: {
        final int index = ev.getActionIndex();
        lastTouchPosition = getPosition(ev, index);
        activePointerId = ev.getPointerId(index);
        break;
      }

      case MotionEvent.ACTION_POINTER_UP:
        updateActivePointer(ev);
        // Re-bases on the now-active pointer so its next move is measured from where it is, not
        // from where the lifted pointer was.
        lastTouchPosition = getPosition(ev, ev.findPointerIndex(activePointerId));
        break;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        dragging = false;
        activePointerId = -1;
        break;
    }
    return dragging;
  }

  public static class Vertical extends TouchInterceptor {

    public Vertical(View view, float slopMultiplier) {
      super(view, slopMultiplier);
    }

    @Override float getPosition(MotionEvent event) {
      return event.getY();
    }

    @Override float getPosition(MotionEvent event, int index) {
      return event.getY(index);
    }
  }
}
