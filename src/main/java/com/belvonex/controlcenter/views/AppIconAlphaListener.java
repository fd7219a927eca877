/*
 * Fades the icon's overlay by copying each animated integer value into the overlay paint's alpha,
 * then invalidating the icon so it redraws with that transparency.
 */
package com.belvonex.controlcenter.views;

import android.animation.ValueAnimator;

class AppIconAlphaListener implements ValueAnimator.AnimatorUpdateListener {

  final ControlCenterAppIcon icon;

  AppIconAlphaListener(ControlCenterAppIcon icon) {
    this.icon = icon;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator valueAnimator) {
    // The cast needs an integer animator such as one built with ValueAnimator.ofInt; a float
    // animator makes this throw ClassCastException.
    icon.overlayPaint.setAlpha((int) valueAnimator.getAnimatedValue());
    icon.invalidate();
  }
}
