/*
 * Internal change listener of a RoundedSeekBar. It converts each raw progress through
 * owner.toRoundedProgress and sends the rounded callback only when the mapped value differs from
 * the stored one. It then always forwards the raw callback with owner.touched in place of
 * fromUser. Start and stop tracking pass straight through when a user listener is set.
 */
package com.belvonex.controlcenter.views;

import android.widget.SeekBar;

class RoundedSeekbarProgressListener implements SeekBar.OnSeekBarChangeListener {

  final RoundedSeekBar owner;
  int mappedProgress;

  RoundedSeekbarProgressListener(RoundedSeekBar owner) {
    this.owner = owner;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    mappedProgress = owner.toRoundedProgress(progress);

    if (mappedProgress != owner.roundedProgress) {
      owner.roundedProgress = mappedProgress;
      // The rounded callback reaches only listeners that implement the extended interface; plain
      // OnSeekBarChangeListeners get raw changes only.
      if (owner.userSeekBarListener instanceof RoundedSeekBar.OnRoundedSeekbarChangeListener) {
        ((RoundedSeekBar.OnRoundedSeekbarChangeListener) owner.userSeekBarListener)
            .onRoundedProgressChanged(owner, owner.roundedProgress, owner.touched);
      }
    }
    if (owner.userSeekBarListener != null) {
      // The reported fromUser comes from owner.touched, not from the framework's fromUser
      // argument.
      owner.userSeekBarListener.onProgressChanged(seekBar, progress, owner.touched);
    }
    // Cleared after each change, so a touched flag set before one setProgress call applies to that
    // single change only.
    owner.touched = false;
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    if (owner.userSeekBarListener != null) {
      owner.userSeekBarListener.onStartTrackingTouch(seekBar);
    }
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    if (owner.userSeekBarListener != null) {
      owner.userSeekBarListener.onStopTrackingTouch(seekBar);
    }
  }
}
