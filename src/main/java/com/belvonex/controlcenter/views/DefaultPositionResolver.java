/*
 * Resolves a view's position as its own left and top within its parent, whatever the page number.
 */
package com.belvonex.controlcenter.views;

import android.view.View;

final class DefaultPositionResolver implements FloatingViewPagerListener.PositionResolver {
  @Override public float[] getPosition(int page, View child) {
    return new float[] {child.getLeft(), child.getTop()};
  }
}
