package com.belvonex.controlcenter.views;

import android.animation.TimeInterpolator;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;

/**
 * Moves one floating view by translation so it follows the registered page views as the pager
 * scrolls.
 */
public class FloatingViewPagerListener implements ViewPager.OnPageChangeListener {
  /** Receives transition events with the position and state of the floating view. */
  public static interface FloatingListener {
    /**
     * Called each time the position of the floating element changes.
     *
     * @param pageNo The scrolled page from the {@link ViewPager.OnPageChangeListener}
     * @param posX X position on screen that this is translated to
     * @param posY Y position on screen that this is translated to
     * @param offsetPx Pixel offset of the current pageNo from the {@link
     *     ViewPager.OnPageChangeListener}
     * @param offsetF Fraction offset of the current pageNo from the {@link
     *     ViewPager.OnPageChangeListener}
     * @param transition The current transition that is in progress, or {@code null} if there is no
     *     transition
     */
    public void onFloatingPositionChanged(
        int pageNo, float posX, float posY, int offsetPx, float offsetF,
        TransitionData transition);
  }

  /** Default position: the view's own left and top */
  private static PositionResolver defaultResolver = new DefaultPositionResolver();

  private final TimeInterpolator interpolator = new LinearOutSlowInInterpolator();

  /**
   * Position resolver that sums the offsets of the view's parents, walking up the hierarchy until
   * the given root or the maximum depth is reached.
   */
  private static class ParentPositionResolver implements PositionResolver {
    private final int maxDepth;
    private final ViewParent root;
    private ViewParent current;
    private int depth = 0;

    private ParentPositionResolver(ViewParent root, int maxDepth) {
      this.root = root;
      this.maxDepth = maxDepth;
    }

    @Override public float[] getPosition(int page, View child) {
      // onPageScrolled passes -1 to get the floating view's own position, so no ancestor offsets
      // are added.
      if (page == -1) {
        return new float[] {child.getLeft(), child.getTop()};
      }

      float[] pos;
      current = child.getParent();
      depth = 0;

      pos = new float[] {child.getLeft(), child.getTop()};
      try {
        // Adds the left and top of each ancestor below root; root's own offset is not included.
        // maxDepth ends the walk even if root is never met.
        while (current != root && depth < maxDepth) {
          pos[0] += ((View) current).getLeft();
          pos[1] += ((View) current).getTop();

          current = current.getParent();
          depth++;
        }
      } catch (ClassCastException e) {
        Log.d("VPFloatWrapper", "getViewsPosition for pg:" + page + " prnt:" + depth + " @ " + child);
        return pos;
      }

      return pos;
    }
  }

  public static final class TransitionData {
    public final float value;
    public final float secondary;
    public final float gotoPage;

    private TransitionData(float value, float secondary, float gotoPage) {
      this.value = value;
      this.secondary = secondary;
      this.gotoPage = gotoPage;
    }
  }

  public static interface PositionResolver {
    public float[] getPosition(int pageNo, View actual);
  }

  /**
   * Pages with no registered view take the null branches in onPageScrolled.
   */
  private final SparseArray<View> pageViews = new SparseArray<View>();
  private FloatingListener floatingListener;
  public final View floatingView;

  private PositionResolver positionResolver = defaultResolver;
  private int gravity = Gravity.CENTER_VERTICAL;

  public FloatingViewPagerListener(View floatingView) {
    this.floatingView = floatingView;
  }

  public void setPageView(int pageNo, View pageRoot) {
    pageViews.put(pageNo, pageRoot);
  }

  public void setGravity(int gravity) {
    this.gravity = gravity;
  }

  /**
   * Callback from the {@link ViewPager.OnPageChangeListener} that is used to manage the position of
   * the floating element
   */
  @Override public void onPageScrolled(int page, float offsetF, int offsetPx) {
    View leftPage = pageViews.get(page);
    View rightPage = pageViews.get(page + 1);

    float posX = 0;
    float posY = 0;
    TransitionData trans = null;

    // The floating view's own left and top are subtracted from page positions because translation
    // is relative to them.
    float[] globalPos = positionResolver.getPosition(-1, floatingView);

    // A zero offset means the pager is settled on this page, which is also how scrollToPage
    // arrives here; posX stays 0, so any X translation is cleared.
    if (offsetPx == 0) {
      if (leftPage != null) {
        // preScroll position has left pg at 0 offset, that we want to match
        float[] leftPos = positionResolver.getPosition(page, leftPage);
        posY = leftPos[1] + getOffset(leftPage) - globalPos[1];
      } else {
        // No view for this page: move the floating view off screen.
        floatingView.setTranslationX(floatingView.getWidth());
        return;
      }
    } else {
      if (leftPage == null) {
        if (rightPage == null) {
          // Neither page has a view, nothing to position
          return;
        }

        // Dragging the first page to the left, maintain left position
        float[] rightPos = positionResolver.getPosition(page + 1, rightPage);
        // For example, with left 0, width 200 and offsetPx 50, posX is 150.
        posX = globalPos[0] + floatingView.getWidth() - offsetPx;
        posY = rightPos[1] + getOffset(rightPage) - globalPos[1];
      } else if (rightPage == null) {
        // Dragging the last page to the right, maintain right position
        float[] leftPos = positionResolver.getPosition(page, leftPage);
        posX = globalPos[0] - offsetPx;
        posY = leftPos[1] + getOffset(leftPage) - globalPos[1];
      } else {
        // Neither is null - we're in-between pages, so transition between them depending on the
        // scroll fraction
        float[] leftPos = positionResolver.getPosition(page, leftPage);
        float[] rightPos = positionResolver.getPosition(page + 1, rightPage);
        leftPos[1] += getOffset(leftPage);
        rightPos[1] += getOffset(rightPage);

        // When both pages give the same Y there is nothing to interpolate, so value holds that Y
        // and secondary is 0.
        if (leftPos[1] == rightPos[1]) {
          posY = leftPos[1];
          trans = new TransitionData(posY, 0, page);
        } else {
          // val runs from the larger Y toward the smaller one, and donePage is the page at the
          // smaller Y. With left 100, right 300 and offsetF 0.25, fraction is 0.75, and donePage
          // is page + 1 because right 300 is not less than left 100.
          float fraction = 1 - offsetF;
          int donePage = page + 1;
          if (rightPos[1] < leftPos[1]) {
            fraction = offsetF;
            donePage = page;
          }
          float highY = Math.max(leftPos[1], rightPos[1]);
          float dist = Math.abs(leftPos[1] - rightPos[1]);
          float val = interpolator.getInterpolation(fraction);
          trans = new TransitionData(val, highY, donePage);
          // Worked example: highY 300, dist 200 and val 1 give posY 100, the left page's Y.
          posY = highY - dist * val;
        }
      }
    }

    floatingView.setTranslationY(posY);
    floatingView.setTranslationX(posX);

    if (floatingListener != null) {
      floatingListener.onFloatingPositionChanged(page, posX, posY, offsetPx, offsetF, trans);
    }
  }

  @Override public void onPageSelected(int position) {}

  @Override public void onPageScrollStateChanged(int state) {}

  public void setFloatingListener(FloatingListener floatingListener) {
    this.floatingListener = floatingListener;
  }

  public FloatingViewPagerListener setPositionResolver(PositionResolver positionResolver) {
    this.positionResolver = positionResolver;
    return this;
  }

  public void scrollToPage(int page) {
    onPageScrolled(page, 0f, 0);
  }

  private float getOffset(View view) {
    switch (gravity) {
      case Gravity.CENTER_VERTICAL:
        // Integer division truncates. A page height of 301 with a floating height of 100 gives
        // 100.
        return (view.getHeight() - floatingView.getHeight()) / 2;
      case Gravity.TOP:
        return 0;
      case Gravity.BOTTOM:
        return view.getHeight() - floatingView.getHeight();
    }
    // Any other value throws, including combined flags such as CENTER.
    throw new IllegalStateException("Invalid gravity provided, " + gravity);
  }

  public static PositionResolver forParent(ViewParent parent, int ancestorDepth) {
    return new ParentPositionResolver(parent, ancestorDepth);
  }
}
