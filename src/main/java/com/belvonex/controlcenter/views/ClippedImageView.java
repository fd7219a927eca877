package com.belvonex.controlcenter.views;

import android.content.Context;
import android.graphics.Canvas;

/**
 * An image view that clips its drawing to a given height
 */

public class ClippedImageView extends RotationAwareImageView {

  private int clipHeight;

  public ClippedImageView(Context context, int defStyleAttr) {
    super(context, null, defStyleAttr);
  }

  @Override
  protected void onDraw(Canvas c) {
    // Until setClipHeight is called, clipHeight is 0 and nothing of the image is drawn.
    c.clipRect(0, 0, c.getWidth(), clipHeight);
    super.onDraw(c);
  }

  public void setClipHeight(int clipHeight) {
    // invalidate so the new clip takes effect at once.
    this.clipHeight = clipHeight;
    invalidate();
  }
}
