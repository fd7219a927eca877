/*
 * Before each frame, redraws the blur target's background and content into the blur view's small
 * downsampled bitmap, shifted so the area under the blur view lands at the bitmap origin, then
 * blurs it into blurBitmap. The isDrawing flag and the static activeDraws counter mark a capture
 * in progress, and a StopException ends a capture early without error. While the blur is paused,
 * the pass is skipped once a bitmap exists.
 */
package com.caldano.pagersnappyrecyclerview.ui.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

class BlurPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final RealtimeBlurView blurView;

	BlurPreDrawListener(RealtimeBlurView blurView) {
		this.blurView = blurView;
	}

	@Override
	public boolean onPreDraw() {
		if (blurView.blurPaused && blurView.blurBitmap != null) {
			return true;
		}

		if (blurView.locationBuffer == null) {
			blurView.locationBuffer = new int[2];
		}
		Bitmap oldBmp = blurView.blurBitmap;
		View decor = blurView.blurTarget;
		if (decor != null && blurView.isShown() && blurView.canBlur()) {
			// oldBmp was read before canBlur(), so this is true only when canBlur() replaced
			// blurBitmap, which needs a redraw.
			boolean redrawBitmap = blurView.blurBitmap != oldBmp;
			decor.getLocationOnScreen(blurView.locationBuffer);
			// Offset of this view from the target: a target at (0, 50) and this view at (100, 300)
			// give x = 100, y = 250, so translate(-100, -250) puts this view's area at the origin.
			int x = -blurView.locationBuffer[0];
			int y = -blurView.locationBuffer[1];
			blurView.getLocationOnScreen(blurView.locationBuffer);
			x += blurView.locationBuffer[0];
			y += blurView.locationBuffer[1];

			// clear to the overlay color with zero alpha
			blurView.downsampledBitmap.eraseColor(blurView.overlayColor & 0xffffff);
			int saveCount = blurView.blurCanvas.save();
			blurView.isDrawing = true;
			RealtimeBlurView.activeDraws++;
			try {
				// scale down to the bitmap size, then shift so the target is drawn at this view's position
				blurView.blurCanvas.scale(1.f * blurView.downsampledBitmap.getWidth() / blurView.getWidth(), 1.f * blurView.downsampledBitmap.getHeight() / blurView.getHeight());
				blurView.blurCanvas.translate(-x, -y);
				Drawable drawable = decor.getBackground();
				if (drawable != null) {
					drawable.draw(blurView.blurCanvas);
				}
				decor.draw(blurView.blurCanvas);
			} catch (RealtimeBlurView.StopException e) {
			} finally {
				blurView.isDrawing = false;
				RealtimeBlurView.activeDraws--;
				// Restoring in finally leaves the shared canvas untransformed for the next frame,
				// even after a StopException.
				blurView.blurCanvas.restoreToCount(saveCount);
			}

			blurView.applyBlur(blurView.downsampledBitmap, blurView.blurBitmap);

			if (redrawBitmap || blurView.forceInvalidate) {
				blurView.invalidate();
			}
		}
		// Returning true lets the frame draw.
		return true;
	}
}
