/*
 * Draws four corner images in a full-screen system window that lets touches through, and keeps
 * them in step with the corner preferences. The window is built only on the first show call. That
 * call adds the view through the overlay manager, inflates the corner layout, then sizes, reveals
 * and colors the corners. After that, local broadcasts for size, above-status-bar, visibility and
 * color changes re-read the preferences and update the corners, mostly with animation. Show and
 * hide scale the corners and report back to the manager, either at once or from an animation end
 * action.
 */
package com.caldano.pagersnappyrecyclerview.roundcorners;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.v4.content.LocalBroadcastManager;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.caldano.pagersnappyrecyclerview.roundcorners.prefs.CornerPrefs;
import com.caldano.pagersnappyrecyclerview.roundcorners.prefs.CornerViews;
import com.caldano.pagersnappyrecyclerview.roundcorners.overlay.Overlay;
import com.caldano.pagersnappyrecyclerview.roundcorners.views.CornerImageView;
import com.tenstudio.launcher.R;

@SuppressLint("ViewConstructor")
public class CornersOverlayView extends FrameLayout implements Overlay {
	/**
	 * Set when an animated color change starts, and replaced or cleared by the next color change.
	 */
	private ValueAnimator colorAnimator;
	final CornersService.CornersOverlayManager overlayManager;
	private LocalBroadcastReceiver receiver;
	private CornerImageView[] cornerViews;
	/**
	 * Last color pushed to the corners, and the start color of the next animated change.
	 */
	private int cornersColor;
	/**
	 * Stays false until inflateOverlay finishes, so show builds the window only once.
	 */
	private boolean inflated;

	CornersOverlayView(CornersService.CornersOverlayManager overlayManager) {
		super(overlayManager.getContext());
		this.cornerViews = new CornerImageView[4];
		this.inflated = false;
		this.overlayManager = overlayManager;
		// The receiver registers itself in its constructor, so from here on unregisterReceiver
		// must be called to stop updates.
		this.receiver = new LocalBroadcastReceiver();
	}

	/**
	 * Sizes every corner to a square of the preferred size and puts each pivot on one corner of
	 * that square, so scaling grows out of that point.
	 */
	private void layoutCorners() {
		int cornersSize = CornerPrefs.getCornersSize(getContext());
		CornerImageView[] cornerViews = this.cornerViews;
		int corners = cornerViews.length;
		for (int i = 0; i < corners; i++) {
			View corner = cornerViews[i];
			FrameLayout.LayoutParams lpCorner = (LayoutParams) corner.getLayoutParams();
			lpCorner.width = cornersSize;
			lpCorner.height = cornersSize;
			corner.setLayoutParams(lpCorner);
		}
		// Pivot order is top-left, top-right, bottom-left, bottom-right; for example, size 48
		// gives pivots (0,0), (48,0), (0,48) and (48,48).
		this.cornerViews[0].setPivot(0.0f, 0.0f);
		this.cornerViews[1].setPivot(cornersSize, 0.0f);
		this.cornerViews[2].setPivot(0.0f, cornersSize);
		this.cornerViews[3].setPivot(cornersSize, cornersSize);
	}

	private void applyCornersColor(boolean animated) {
		int newColor = CornerPrefs.getCornersColor(getContext());
		// A running animation's current value becomes the start color, so a new change continues
		// from the color on screen instead of jumping.
		if (this.colorAnimator != null) {
			this.cornersColor = (int) this.colorAnimator.getAnimatedValue();
			this.colorAnimator.cancel();
			this.colorAnimator = null;
		}
		if (animated) {
			// ofArgb interpolates each channel on its own, and every frame reaches setCornersColor
			// through CornersColorListener.
			this.colorAnimator = ValueAnimator.ofArgb(new int[] {this.cornersColor, newColor});
			this.colorAnimator.addUpdateListener(new CornersColorListener(this));
			this.colorAnimator.start();
			return;
		}
		// Without animation the new color applies at once, and inflation takes this path.
		setCornersColor(newColor);
	}

	final void setCornersColor(int newColor) {
		for (int i = 0; i < this.cornerViews.length; i++) {
			this.cornerViews[i].setColor(newColor);
		}
		this.cornersColor = newColor;
	}

	/**
	 * Resizes the window to the full display size, for example after rotation swaps width and
	 * height, then pushes the new size through the manager.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics displayMetrics = this.overlayManager.getDisplayMetrics();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) getLayoutParams();
		lp.width = displayMetrics.widthPixels;
		lp.height = displayMetrics.heightPixels;
		this.overlayManager.updateViewLayout(this);
	}

	/**
	 * Order matters here: the view is added first so the casts get window params, the layout is
	 * inflated before binding, and binding fills the array before anything reads it.
	 */
	private void inflateOverlay() {
		this.overlayManager.addOverlayView(this, false);
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) getLayoutParams();
		// Lets touches pass through the overlay to the windows beneath it.
		lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		// Only sets the type; setLayoutParams on the next line applies it together with the flag.
		updateLayoutType(false);
		setLayoutParams(lp);
		inflate(getContext(), R.layout.overlay_corners, this);
		CornerViews.bind(this, this.cornerViews, 0);
		layoutCorners();
		showAllCorners(false);
		applyCornersColor(false);
		this.inflated = true;
	}

	@Override
	public void show(boolean animated) {
		if (!this.inflated) {
			inflateOverlay();
		}
		// An animated show scales the corners from 0 to 1 with overshoot and reports shown from
		// the end action; otherwise the corners snap to full scale and the manager is told at
		// once.
		if (animated) {
			animateCorners(0.0f, 1.0f, new OvershootInterpolator(), new ShowOverlayTask(this));
			return;
		}
		for (CornerImageView cornerView : this.cornerViews) {
			cornerView.setScaleXY(1.0f);
		}
		this.overlayManager.onOverlayShown(this, false);
	}

	/**
	 * Applies the visibility preference only to the corners whose bit is set in flags and leaves
	 * the others untouched.
	 */
	private void setCornerVisibility(int flags, boolean animated) {
		int visibility = CornerPrefs.getCornersVisibility(getContext());
		OvershootInterpolator oi = new OvershootInterpolator();
		AnticipateInterpolator ai = new AnticipateInterpolator();
		// each bit of flags selects one corner view
		for (int i = 0; i < this.cornerViews.length; i++) {
			int flag = 1 << i;
			// For example, flags 4 with visibility 5 selects index 2 only, and that corner is
			// shown because bit 4 is set in visibility.
			if ((flags & flag) > 0) {
				this.cornerViews[i].animateVisibility((flag & visibility) > 0, oi, ai, animated);
			}
		}
	}

	/**
	 * Pairs with the registration made when the view was constructed; CornersService.onDestroy
	 * calls it.
	 */
	void unregisterReceiver() {
		LocalBroadcastManager.getInstance(getContext())
			.unregisterReceiver(this.receiver);
	}

	/**
	 * Registers itself when constructed, which gives one registration per overlay view.
	 */
	private class LocalBroadcastReceiver extends BroadcastReceiver {
		private LocalBroadcastReceiver() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("KEY_PREF_CORNERS_SIZE");
			intentFilter.addAction("KEY_PREF_CORNERS_ABOVE_STATUS");
			intentFilter.addAction("KEY_PREF_CORNERS_VISIBILITY");
			intentFilter.addAction("KEY_PREF_CORNERS_COLOR");
			LocalBroadcastManager.getInstance(CornersOverlayView.this.getContext())
				.registerReceiver(this, intentFilter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("KEY_PREF_CORNERS_SIZE".equals(intent.getAction())) {
					// A 50 ms AutoTransition animates the size change that layoutCorners applies
					// to every corner.
					Transition transition = new AutoTransition();
					transition.setDuration(50);
					TransitionManager.beginDelayedTransition(CornersOverlayView.this, transition);
					CornersOverlayView.this.layoutCorners();
				} else if ("KEY_PREF_CORNERS_ABOVE_STATUS".equals(intent.getAction())) {
					CornersOverlayView.this.updateLayoutType(true);
				} else if ("KEY_PREF_CORNERS_VISIBILITY".equals(intent.getAction())) {
					// The ID extra is used directly as the corner bitmask; when it is absent,
					// every corner is reapplied.
					int cornerId = intent.getIntExtra("ID", -1);
					if (cornerId != -1) {
						CornersOverlayView.this.setCornerVisibility(cornerId, true);
					} else {
						CornersOverlayView.this.showAllCorners(true);
					}
				} else if ("KEY_PREF_CORNERS_COLOR".equals(intent.getAction())) {
					CornersOverlayView.this.applyCornersColor(true);
				}
			}
		}
	}

	private void animateCorners(float startScale, float endScale, TimeInterpolator interpolator, Runnable action) {
		for (int i = 0; i < this.cornerViews.length; i++) {
			this.cornerViews[i].animateScale(startScale, endScale, interpolator, null);
		}
		// The view's alpha animation to 1 serves to run action when it ends; the corner scale
		// animations get null as their last argument.
		animate().alpha(1.0f)
			.withEndAction(action);
	}

	private void updateLayoutType(boolean applyChanges) {
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) getLayoutParams();
		// TYPE_SYSTEM_OVERLAY is used when the above-status-bar preference is on, and
		// TYPE_SYSTEM_ALERT otherwise.
		lp.type = CornerPrefs.isAboveStatusBar(getContext()) ? WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// Only the broadcast path applies the change here, because inflation applies the params
		// itself. An attached window is reattached through the manager so the new type takes
		// effect.
		if (applyChanges) {
			setLayoutParams(lp);
			if (isAttachedToWindow()) {
				this.overlayManager.clearOverlays();
			}
		}
	}

	private void showAllCorners(boolean animated) {
		// 15 is binary 1111, which selects all four corner bits.
		setCornerVisibility(15, animated);
	}

	@Override
	public void hide(boolean animated) {
		// An animated hide reports hidden from the animation end action; otherwise the manager is
		// told immediately.
		if (animated) {
			animateCorners(-1.0f, 0.0f, new AnticipateInterpolator(), new HideOverlayTask(this));
		} else {
			this.overlayManager.onOverlayHidden(this, false);
		}
	}

	@Override
	public void detach() {
		// Stops a color animation in flight so it no longer recolors the corners.
		if (this.colorAnimator != null) {
			this.colorAnimator.cancel();
		}
	}

	@Override
	public int getDelayFor(Class<? extends Overlay> clazz) {
		// No delay for any overlay class.
		return 0;
	}

	@Override
	public View getViewForOverlay() {
		return this;
	}
}
