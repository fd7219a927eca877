package com.caldano.pagersnappyrecyclerview.touch;

import android.os.Handler;

/**
 * Timer util class that allows waiting to check a direction.
 */
public class DirectionTimer {

  private final Handler handler = new Handler();
  private final Runnable tickRunnable = new DirectionTimerTask(this);
  private final int delayMillis;
  private final boolean repeating;
  private final boolean keepDirection;

  private TimedDirectionCallback callback;

  /**
   * 0 means no direction. Any other value is passed on to the callback unchanged.
   */
  private int direction = 0;

  public DirectionTimer(TimedDirectionCallback callback, int delayMillis, boolean repeating, boolean keepDirection) {
    this.delayMillis = delayMillis;
    this.repeating = repeating;
    this.callback = callback;
    this.keepDirection = keepDirection;
  }

  /**
   * Runs delayMillis after scheduling. When keepDirection is false the direction resets to 0, so
   * setting the same direction again restarts the timer instead of being ignored.
   */
  final void onTick() {
    callback.onDirection(direction);
    if (!keepDirection) {
      direction = 0;
    }
    if (repeating) {
      scheduleTick();
    }
  }

  private void scheduleTick() {
    handler.postDelayed(tickRunnable, delayMillis);
  }

  /**
   * Updates the direction. If the direction is the same for the current one, nothing changes.
   * A direction of 0 cancels the timer.
   * @param direction the direction.
   * @return true if the direction changed and timer was started.
   */
  public boolean updateDirection(int direction) {
    if (direction == 0) {
      cancel();
      return false;
    }
    // Repeating the pending direction keeps the original deadline and does not restart it.
    if (direction == this.direction) {
      return false;
    }
    // Removes any queued tick first, so at most one tick is ever pending.
    cancel();
    this.direction = direction;
    scheduleTick();
    return true;
  }

  public void cancel() {
    handler.removeCallbacks(tickRunnable);
    direction = 0;
  }

  /**
   * Defaults: a single tick 600 ms after a direction change, after which the direction is cleared.
   */
  public DirectionTimer(TimedDirectionCallback callback) {
    this.callback = callback;
    this.delayMillis = 600;
    this.repeating = false;
    this.keepDirection = false;
  }

  /**
   * Interface for direction consumers.
   */
  public interface TimedDirectionCallback {

    /**
     * Called when the timer ticks.
     * @param direction the latest or current direction set.
     */
    void onDirection(int direction);

  }

}
