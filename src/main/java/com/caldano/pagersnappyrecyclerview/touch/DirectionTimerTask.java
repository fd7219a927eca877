/*
 * Runnable posted by DirectionTimer's handler; each run forwards to the timer's onTick.
 */
package com.caldano.pagersnappyrecyclerview.touch;

class DirectionTimerTask implements Runnable {

  final DirectionTimer timer;

  DirectionTimerTask(DirectionTimer timer) {
    this.timer = timer;
  }

  @Override
  public void run() {
    timer.onTick();
  }

}
