/*
 * Image view that draws a blurred, cropped copy of a wallpaper bitmap shifted by a horizontal
 * scroll offset, optionally clipped to rounded corners, and covers it with a translucent tint
 * chosen from the launcher style preference. The blur is computed lazily in onDraw when the canvas
 * size changes or the cached blur was cleared by setWallpaperBitmap. setLeftScroll redraws at
 * once, while a new wallpaper only takes effect on the next draw.
 */
package com.caldano.pagersnappyrecyclerview.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.caldano.pagersnappyrecyclerview.util.AppPreferences;
import com.caldano.pagersnappyrecyclerview.util.BlurHelper;
import com.caldano.pagersnappyrecyclerview.util.DisplayUtils;

public class BlurWallpaperView extends AppCompatImageView {



    public BlurWallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }
    private Paint paint;
    private Bitmap wallpaper;
    private Bitmap blurredWallpaper;
    private int leftScroll;

    /**
     * Last canvas size seen; it starts at 0,0 so the first draw counts as a size change.
     */
    private final Point canvasSize = new Point();


    /**
     * @param canvas the canvas obj of on Draw
     * @return <code>True</code> if the size was changed since the last draw call.
     */
    private boolean onCanvasSizeChanged(Canvas canvas){
        if(canvasSize.x != canvas.getWidth() || canvasSize.y != canvas.getHeight()){
            Log.e("BWV", "New canvas size!! " + canvas.getWidth() + "," + canvas.getHeight());

            canvasSize.x = canvas.getWidth();
            canvasSize.y = canvas.getHeight();
            return true;
        }

        return false;
    }

    private boolean roundedCorners;
    private Path clipPath;
    private RectF clipBounds;


    /**
     * Updates the local variable holding the parent's padding start, using {@link View#getPaddingStart()}
     */
    private void updatePaddingStart() {
        // Assumes the parent is a View; the value is read once and not refreshed if the parent's
        // padding changes later.
        this.paddingStart = ((View)getParent()).getPaddingStart();
    }

    /**
     * -1 marks the parent's padding as not yet read.
     */
    private int paddingStart = -1;

    private void initPaint() {
        paint = new Paint();
        // Style 1 gives a dark black tint at alpha 153 of 255; any other value gives a lighter
        // grey at alpha 125.
        if (AppPreferences.getLauncherStyle(getContext()) == 1) {
            paint.setColor(Color.argb(153, 0, 0, 0));
        } else {
            paint.setColor(Color.argb(125, 220, 220, 220));
        }
    }
    private String logTag = "BlurWallpaperView";
    @Override
    protected void onDraw(Canvas canvas) {
        // If the blur failed and left null, this retries on every draw while a wallpaper is set;
        // with no wallpaper only the tint is drawn.
        if(onCanvasSizeChanged(canvas) || blurredWallpaper == null){
            if(wallpaper != null){
                blurredWallpaper = blurWallpaper(wallpaper);
            }
        }

        if(paddingStart == -1)
            updatePaddingStart();


        if(roundedCorners){
            // Rebuilds the bounds when the canvas size differs, and nulls the path so it is
            // recreated for the new bounds.
            if(clipBounds == null || clipBounds.right != canvas.getWidth() || clipBounds.bottom != canvas.getHeight()){
                clipBounds = new RectF(0,0,canvas.getWidth(), canvas.getHeight());
                clipPath = null;
            }
            if(clipPath == null){
                clipPath = new Path();
                int dps = 27;
                // 27 dp converted to pixels and truncated, e.g. 54 px at density 2.0.
                float r = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dps,getResources().getDisplayMetrics());
                clipPath.addRoundRect(clipBounds,r,r, Path.Direction.CW);
                clipPath.close();
            }
            if(clipPath != null){
                canvas.clipPath(clipPath);
            }

        }

        // Shifted left by the scroll and the parent padding: leftScroll 300 with padding 24 draws
        // at x = -324.
        if(blurredWallpaper != null)
            canvas.drawBitmap(blurredWallpaper, -leftScroll - paddingStart, 0, null);

        // Tint is painted after the wallpaper over the whole canvas, inside the clip when corners
        // are rounded.
        canvas.drawPaint(paint);
    }

    public void setLeftScroll(int leftScroll) {
        this.leftScroll = leftScroll;
        invalidate();
    }

    private Bitmap blurWallpaper(Bitmap wallpaper) {
        Bitmap blurred = BlurHelper.blur(wallpaper, 8, 20.0f, getContext());
        if (blurred == null) return null;
        // Half the extra width is trimmed from the left so the crop is centered, e.g. blurred
        // width 1440 against 1080 gives a left offset of 180.
        int widthDiff = blurred.getWidth() - DisplayUtils.getDisplayWidth(getContext());


        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        int width = size.x;
        int height = size.y;


        int[] location = new int[2];
        // The crop starts at the view's top on screen and runs to the bottom of the real display,
        // so the blur lines up with the screen region behind the view.
        getLocationOnScreen(location);
        try {
            return Bitmap.createBitmap(blurred, widthDiff / 2, location[1], width, height - location[1]);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void setRoundedCorners(boolean roundedCorners) {
        this.roundedCorners = roundedCorners;
    }

    public void setWallpaperBitmap(Bitmap wallpaper) {
        this.wallpaper = wallpaper;
        // Clearing the cache forces a new blur on the next onDraw; no invalidate is requested
        // here.
        this.blurredWallpaper = null;
    }


    public void refreshPaint() {
        // Rereads the style preference so a style change recolors the tint.
        initPaint();
        invalidate();
    }
}
