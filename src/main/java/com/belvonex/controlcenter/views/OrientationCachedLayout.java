/*
 * ConstraintLayout that measures and lays out normally only once per orientation, storing its own
 * size and every child's bounds. Later passes in that orientation reuse the stored size and replay
 * the stored bounds. Both caches are indexed directly by the Configuration orientation value, 1
 * for portrait and 2 for landscape. Layout does nothing while the orientation matches the previous
 * pass, so children keep their positions. clearCache must be called after content or child count
 * changes so the next pass measures again.
 */
package com.belvonex.controlcenter.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Orientation aware layout which caches its measured size and its children's layout bounds for
 * each orientation.
 */

public class OrientationCachedLayout extends ConstraintLayout {

  /**
   * -1 is never a valid orientation, so the first layout after construction or clearCache always
   * runs.
   */
  private int lastOrientation = -1;
  /**
   * Three slots so orientation values 1 and 2 can index it directly; slot 0 is
   * ORIENTATION_UNDEFINED.
   */
  private final Rect[][] rectCache = new Rect[3][];
  /**
   * Created lazily in onMeasure and set to null by clearCache.
   */
  private Point[] pointCache;


  public OrientationCachedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Gets a new rect with given child's current position
   */
  private Rect childBounds(int i) {
    return new Rect(getChildAt(i).getLeft(), getChildAt(i).getTop(), getChildAt(i).getRight(),
        getChildAt(i).getBottom());
  }

  /**
   * Layout a child for given orientation
   */
  private void layoutChild(int orientation, int i) {
    View v = getChildAt(i);
    v.layout(rectCache[orientation][i].left,
        rectCache[orientation][i].top,
        rectCache[orientation][i].right,
        rectCache[orientation][i].bottom);
  }

  @Override
  @SuppressLint("DrawAllocation")
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int orientation = getContext().getResources()
        .getConfiguration().orientation;
    // With an unchanged orientation nothing is laid out, even when changed is true.
    if (orientation != lastOrientation) {
      // First pass in this orientation: the real layout runs and its results are recorded.
      if (rectCache[orientation] == null) {
        // lay out normally if this orientation is not yet cached.
        super.onLayout(changed, l, t, r, b);
        // record layouts
        rectCache[orientation] = new Rect[getChildCount()];
        // Recorded by child index, so the replay below depends on the child order staying the
        // same.
        for (int i = 0; i < getChildCount(); i++) {
          rectCache[orientation][i] = childBounds(i);
        }
      } else if (rectCache[orientation] != null
          && rectCache[orientation].length == getChildCount()) {
        for (int i = 0; i < getChildCount(); i++) {
          layoutChild(orientation, i);
        }
      } else if (rectCache[orientation] == null) {
        Log.e("MeasureConstraint", "layoutChildren: missing bounds");
      } else {
        Log.e("MeasureConstraint",
            "layoutChildren: view count changed but measured cache was not invalidated");
      }
    }
    // Recorded after every pass, so the next pass in the same orientation is skipped.
    lastOrientation = orientation;
  }

  @Override
  @SuppressLint("DrawAllocation")
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Recreated after clearCache, so sizes for both orientations are measured again.
    if (pointCache == null) {
      pointCache = new Point[3];
    }
    int orientation = getContext().getResources()
        .getConfiguration().orientation;
    if (pointCache[orientation] == null) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      pointCache[orientation] = new Point(getMeasuredWidth(), getMeasuredHeight());
    } else {
      // The stored size is applied whatever specs the parent passes now.
      setMeasuredDimension(pointCache[orientation].x, pointCache[orientation].y);
    }
  }

  /**
   * Clear caching for all orientations
   */
  public void clearCache() {
    // Clearing lastOrientation forces the next onLayout to run instead of being skipped.
    pointCache = null;
    rectCache[Configuration.ORIENTATION_PORTRAIT] = null;
    rectCache[Configuration.ORIENTATION_LANDSCAPE] = null;
    lastOrientation = -1;
  }
}
