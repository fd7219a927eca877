/*
 * On each animation frame, writes the animated integer into the icon's overlay paint alpha and
 * invalidates the icon to trigger a redraw.
 */
package com.belvonex.controlcenter.views;

import android.animation.ValueAnimator;

class AppIconFadeListener implements ValueAnimator.AnimatorUpdateListener {

  final ControlCenterAppIcon icon;

  AppIconFadeListener(ControlCenterAppIcon icon) {
    this.icon = icon;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator valueAnimator) {
    // Alpha is read as an int, so the driving animator must produce Integer values, typically in
    // the 0 to 255 paint range.
    icon.overlayPaint.setAlpha((int) valueAnimator.getAnimatedValue());
    icon.invalidate();
  }
}
