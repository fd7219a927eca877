/*
 * Image button that draws a rounded backdrop and a white overlay behind its icon and scales up
 * while pressed. setState switches it between an inactive and an active icon. Its own
 * OnTouchListener starts the press and release animations but never consumes the event. As a
 * ClipPathProvider it gives ClippedView its rounded shape, once it has been drawn after a layout.
 */
package com.belvonex.controlcenter.views;

import com.tenstudio.launcher.R;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;


public class ControlCenterAppIcon extends AppCompatImageView implements View.OnTouchListener, ClippedView.ClipPathProvider {

	Paint overlayPaint;
	private int inactiveIconRes;
	private int activeIconRes;
	private boolean animateClick;
	private boolean pressed = false;
	private boolean clicked = false;
	private RectF bounds;
	private Paint borderPaint;

	public ControlCenterAppIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	private void animatePress() {
		// A centred pivot makes the 1.1 scale grow evenly on all sides.
		setPivotX(getWidth() / 2);
		setPivotY(getHeight() / 2);
		animate().scaleX(1.1f).scaleY(1.1f).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
		// Values 0 to 40 over 300 ms go to AppIconFadeListener; animateRelease runs the reverse
		// range with AppIconAlphaListener.
		ValueAnimator animator = ValueAnimator.ofInt(0, 40).setDuration(300);
		animator.addUpdateListener(new AppIconFadeListener(this));
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Bounds are rebuilt lazily after each layout, and the corner radius is a quarter of the
		// height, for example 20 px for an 80 px icon.
		if (bounds == null) bounds = new RectF(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(bounds, bounds.height() / 4f, bounds.height() / 4f, borderPaint);
		canvas.drawRoundRect(bounds, bounds.height() / 4f, bounds.height() / 4f, overlayPaint);
		// The superclass draws the icon last, on top of the backdrop and overlay.
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		bounds = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!animateClick) return false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				animatePress();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				animateRelease();
				break;
		}
		// Returning false lets click handling and other listeners still receive the touch.
		return false;
	}

	public void setState(boolean newState) {
		if (newState) {
			borderPaint.setColor(Color.WHITE);
			setImageResource(activeIconRes);
		} else {
			borderPaint.setColor(Color.BLACK);
			// setColor also resets alpha to opaque, so the translucency has to be applied again
			// after it.
			borderPaint.setAlpha(130);
			setImageResource(inactiveIconRes);
		}
		invalidate();
	}

	private void readAttributes(AttributeSet attrs) {
		// Needs a non-null attribute set; the app-namespace srcCompat resource becomes the
		// inactive icon, or 0 when absent.
		inactiveIconRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "srcCompat", 0);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ControlCenterAppIcon);
		activeIconRes = a.getResourceId(R.styleable.ControlCenterAppIcon_activeIcon, R.drawable.ic_info_primary);
		animateClick = a.getBoolean(R.styleable.ControlCenterAppIcon_animateClick, true);
		a.recycle();
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.FILL);
		borderPaint.setColor(Color.BLACK);
		borderPaint.setAntiAlias(true);
		borderPaint.setAlpha(130);
		overlayPaint = new Paint();
		overlayPaint.setStyle(Paint.Style.FILL);
		overlayPaint.setColor(Color.WHITE);
		overlayPaint.setAlpha(0);
		setOnTouchListener(this);
	}

	public void setIcons(int inactiveIcon, int activeIcon) {
		inactiveIconRes = inactiveIcon;
		activeIconRes = activeIcon;
		// Shows the inactive icon and leaves the border colour as setState last set it.
		setImageResource(inactiveIconRes);
	}

	private void animateRelease() {
		animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
		ValueAnimator animator = ValueAnimator.ofInt(40, 0).setDuration(300);
		animator.addUpdateListener(new AppIconAlphaListener(this));
		animator.start();
	}

	@Override
	public Path getClipPath(ClippedView clippedView) {
		// Returns null before the first draw after a layout, a result that ClippedView skips and
		// logs.
		if (bounds == null)
			return null;
		Path path = new Path();
		path.addRoundRect(bounds, bounds.height() / 4f, bounds.height() / 4f, Path.Direction.CW);
		// Moves the path into parent coordinates by this view's own position.
		path.offset(getLeft(), getTop());
		return path;
	}
}
