/*
 * Draws a stroked line that starts flat and bends into a downward chevron as a drag progresses.
 * setProgress maps the progress to paint alpha and to the depth of the middle point. onDraw then
 * rebuilds the three-point path from that state on each frame.
 */
package com.belvonex.controlcenter.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class DragOutThumb extends AppCompatImageView {
	private Paint paint;
	private float progress = 0;
	private float alpha;

	int strokeWidth = 15;
	private int progressOffset;

	private Path path;

	public DragOutThumb(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(strokeWidth);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAlpha(0);
		paint.setAntiAlias(true);

		path = new Path();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		// Endpoints are inset by the stroke width so the round caps stay inside the view.
		path.moveTo(strokeWidth, strokeWidth);
		path.lineTo(getWidth() / 2, strokeWidth + progressOffset);
		path.lineTo(getWidth() - strokeWidth, strokeWidth);
		canvas.drawPath(path, paint);
		path.reset();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A centred pivot makes any scale or rotation applied to this view turn around its middle.
		setPivotX(getWidth() / 2);
		setPivotY(getHeight() / 2);
	}

	public void setProgress(float progress) {
		this.progress = progress;
		if (progress < 0.8f) {
			progressOffset = 0;
			// Below 0.6 the line is invisible, and between 0.6 and 0.8 it fades in linearly; for
			// example, 0.7 gives alpha 0.5, which is 127 of 255.
			alpha = Math.max(0f, (progress - 0.6f) * 5);
		} else {
			// From 0.8 the middle point drops by (progress - 0.8) * 112.5 px: 0.9 gives 11 and 1.0
			// gives 22, and nothing caps larger values.
			progressOffset = (int) ((progress - 0.8f) * 5 * strokeWidth * 1.5f);
			alpha = 1f;
		}
		paint.setAlpha((int) (alpha * 255));
		invalidate();
	}
}
