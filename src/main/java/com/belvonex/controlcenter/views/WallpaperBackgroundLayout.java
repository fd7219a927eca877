package com.belvonex.controlcenter.views;

import com.caldano.pagersnappyrecyclerview.util.BlurHelper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Puts a blurred copy of the system wallpaper behind its children.
 */
public abstract class WallpaperBackgroundLayout extends RelativeLayout {

  private ControlViewListener controlViewListener;

  public WallpaperBackgroundLayout(Context context) {
    super(context);
    // Runs from the constructor, so an override sees subclass fields before their initialisers.
    setupWallpaperBackground();
  }

  protected void setupWallpaperBackground() {
    ImageView bg = new ImageView(getContext());
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
    bg.setLayoutParams(params);
    // Index 0 keeps the background below any views subclasses add or inflate later.
    addView(bg, 0);
    bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
    Drawable dr = WallpaperManager.getInstance(getContext()).getDrawable();
    // A live or missing wallpaper gives no bitmap to blur: the background stays empty
    if (!(dr instanceof BitmapDrawable)) {
      return;
    }
    Bitmap blurred = BlurHelper.blur(((BitmapDrawable) dr).getBitmap(), 8, 20, getContext());
    bg.setImageDrawable(new BitmapDrawable(getResources(), blurred));
  }

  /**
   * Get listener to control other components
   */
  public ControlViewListener getControlViewListener() {
    return controlViewListener;
  }

  /**
   * Set listener to control other components
   */
  public void setControlViewListener(ControlViewListener controlViewListener) {
    this.controlViewListener = controlViewListener;
  }

  /**
   * Listener for observing actions triggered by the wallpaper bg view.
   */
  public interface ControlViewListener {

    void onDismissRequested();
  }
}
