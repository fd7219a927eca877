/*
 * RoundedSeekBar that is measured and drawn sideways so it appears vertical. Measure specs are
 * swapped and the result swapped back, size changes are passed on with width and height exchanged,
 * and the canvas is rotated -90 degrees before the base draws; an upright icon is then drawn near
 * the bottom. Touch is handled here: down claims the gesture, schedules a long-press runnable and
 * scales up. A vertical move past the touch slop starts tracking and cancels the long press, later
 * moves map Y to progress, and up or cancel ends tracking and scales back.
 */
package com.belvonex.controlcenter.views;

import com.tenstudio.launcher.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;


public class VerticalSeekbar extends RoundedSeekBar {

  /**
   * Defaults to ic_info_primary when the attribute is absent; it stays 0 when no attribute set is
   * given.
   */
  private int iconResId;
  private Bitmap iconBitmap;
  private float touchStartY;
  private int touchSlop;
  private boolean isTracking;
  /**
   * Posted on down and removed once tracking starts or the finger lifts, so it fires only on a
   * held, still press.
   */
  private Runnable longPressRunnable = new SeekbarLongClickRunner(this);

  public VerticalSeekbar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VerticalSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    if (attrs != null) {
      TypedArray a = getContext()
          .obtainStyledAttributes(attrs, R.styleable.VerticalSeekbar);
      iconResId = a.getResourceId(R.styleable.VerticalSeekbar_iconSeekBar,
          R.drawable.ic_info_primary);
      a.recycle();
    }

    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  /**
   * Rasterises the drawable at its intrinsic size into an ARGB_8888 bitmap; called lazily on the
   * first draw.
   */
  private Bitmap createIconBitmap(int resId) {
    Drawable d = AppCompatDrawableManager.get().getDrawable(getContext(), resId);
    Canvas c = new Canvas();
    Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
        Bitmap.Config.ARGB_8888);
    c.setBitmap(bitmap);
    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    d.draw(c);
    return bitmap;
  }

  private void updateIconBitmap() {
    iconBitmap = createIconBitmap(iconResId);
  }

  @Override
  protected void onDraw(Canvas c) {
    c.save();

    // the bar is drawn rotated to vertical, the icon is drawn upright afterwards
    c.rotate(-90);
    // After rotate(-90), point (x, y) lands at (y, -x); shifting by -height makes it (y, height -
    // x), so the base's x axis runs from the bottom up the view.
    c.translate(-getHeight(), 0);
    if (iconBitmap == null) {
      updateIconBitmap();
    }
    // The base draws inside the rotated canvas; restore comes before the icon so the icon stays
    // upright.
    super.onDraw(c);
    c.restore();
    // Centred horizontally, with its centre at 80% of the view height.
    c.drawBitmap(iconBitmap, getWidth() / 2 - (iconBitmap.getWidth() / 2),
        (getHeight() * 0.8f) - (iconBitmap.getHeight() / 2), null);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // A centred pivot makes the press scale animation grow evenly about the middle.
    setPivotX(getWidth() / 2);
    setPivotY(getHeight() / 2);
  }

  @Override
  protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Swapped specs measure the base bar as if horizontal; the next line swaps the measured width
    // and height back.
    super.onMeasure(heightMeasureSpec, widthMeasureSpec);
    setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // The base keeps working with the horizontal size it drew with, so its width is the view's
    // height.
    super.onSizeChanged(h, w, oldh, oldw);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Keeps a scrolling parent from taking the gesture once the finger is down.
        getParent().requestDisallowInterceptTouchEvent(true);
        touchStartY = event.getY();
        getHandler().postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
        animate().scaleX(1.05f).scaleY(1.05f).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
        return true;
      case MotionEvent.ACTION_MOVE:
        // The move that crosses the slop only starts tracking; progress changes from the next move
        // on.
        if (!isTracking && Math.abs(event.getY() - touchStartY) > touchSlop) {
          mInternalSeekBarListener.onStartTrackingTouch(this);
          getHandler().removeCallbacks(longPressRunnable);
          isTracking = true;
          return true;
        } else if (isTracking) {
          // the top of the view maps to the maximum progress
          int progress = getMax() - (int) ((event.getY() * 10000.0f) / getHeight());
          progress = android.support.v4.math.MathUtils.clamp(progress, 0, getMax());

          // Runs just before setProgress; the internal listener reports owner.touched as fromUser
          // and clears it after that change.
          markTouched();
          if (progress >= 0) {
            setProgress(progress);
          } else {
            setProgress(0);
          }

          onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (isTracking) {
          isTracking = false;
          mInternalSeekBarListener.onStopTrackingTouch(this);
        }
        getHandler().removeCallbacks(longPressRunnable);
        animate().scaleX(1.f).scaleY(1.f).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
        // Returning false on up or cancel means the gesture's last event is not reported as
        // consumed.
        return false;
    }
    return true;
  }
}
