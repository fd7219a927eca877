/*
 * With the MATRIX scale type, stretches the drawable to fill the view. If the display rotation
 * later differs from the one recorded when the matrix was built, it rotates the image about the
 * view centre and shifts it so the rotated bounds start at the origin. updateMatrix runs when a
 * drawable is set or when the scale type switches to MATRIX, and onMeasure checks for a rotation
 * change. Other scale types are left to the base class.
 */
package com.belvonex.controlcenter.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.belvonex.controlcenter.settings.ViewLayoutUtils;

public class RotationAwareImageView extends AppCompatImageView {

  private final Matrix matrix = new Matrix();
  private final RectF bounds = new RectF();
  /**
   * rotation is the display rotation when the scaling matrix was built and is the base for
   * rotationDifference; lastRotation is the rotation most recently applied.
   */
  private int rotation;
  private int lastRotation;
  private float scaleX;
  private float scaleY;

  public RotationAwareImageView(Context context) {
    super(context);
  }

  public RotationAwareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  private int getDrawableHeight() {
    return getDrawable().getIntrinsicHeight();
  }

  private int getDrawableWidth() {
    return getDrawable().getIntrinsicWidth();
  }

  private void updateMatrix() {
    if (getDisplay() != null) {
      rotation = getDisplay().getRotation();
      lastRotation = rotation;
    }
    matrix.reset();
    if (getDrawable() != null) {
      // Scaling is non-uniform: a 200x100 view with a 100x100 drawable gives scaleX 2 and scaleY
      // 1. Before measurement the measured size is 0, which gives a zero scale.
      scaleX = getMeasuredWidth() / (float) getDrawableWidth();
      scaleY = getMeasuredHeight() / (float) getDrawableHeight();
      matrix.preScale(scaleX, scaleY);

      setImageMatrix(matrix);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (getDrawable() == null || getScaleType() != ScaleType.MATRIX) {
      return;
    }
    // Rebuilds only when the display rotation changed since the last applied matrix, not on every
    // measure.
    if (lastRotation != getDisplay().getRotation()) {
      bounds.set(getDrawable().getBounds());
      matrix.reset();
      matrix.preScale(scaleX, scaleY);
      // The rotation is relative to the rotation stored by updateMatrix, not to the previous
      // measure.
      matrix.postRotate(ViewLayoutUtils.rotationDifference(rotation, getDisplay().getRotation()),
          getMeasuredWidth() / 2,
          getMeasuredHeight() / 2);
      lastRotation = getDisplay().getRotation();
      // Maps the drawable bounds through scale and rotation; translating by the mapped left and
      // top below moves the rotated image's top-left corner back to the view origin.
      matrix.mapRect(bounds);
      matrix.postTranslate(-bounds.left, -bounds.top);
      setImageMatrix(matrix);
    }
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    if (getScaleType() == ScaleType.MATRIX) {
      updateMatrix();
    }
  }

  @Override
  public void setScaleType(ScaleType scaleType) {
    // Read before super changes the type, so the matrix is rebuilt only on a switch into MATRIX.
    boolean update = getScaleType() != ScaleType.MATRIX && scaleType == ScaleType.MATRIX;
    super.setScaleType(scaleType);
    if (update) {
      updateMatrix();
    }
  }
}
