/*
 * Draggable overlay window that slides a content view between two end positions along the screen's
 * height. The view is a thumb-height window strip whose WindowManager y offset is moved. Touch
 * drags set that offset directly; on release, computeSnap picks a target from the position plus
 * the fling speed and animates toward it through SnapUpdateListener. Every position change goes
 * through moveTo, which also reports slide progress to the content, and the model is asked to
 * re-apply the window layout after changes. Subclasses supply the content, thumb, views and
 * gravity, and most methods rely on show having run once, since it builds them.
 */
package com.belvonex.controlcenter.service;

import static com.belvonex.controlcenter.settings.ViewLayoutUtils.hasFlag;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Vibrator;
import android.support.constraint.ConstraintLayout;
import android.support.v4.math.MathUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import com.belvonex.controlcenter.settings.AppPreferences;
import com.belvonex.controlcenter.settings.SnapUtils;
import com.belvonex.controlcenter.overlay.Overlay;
import com.belvonex.controlcenter.overlay.OverlayManager;

abstract class SlideOutViewBase<OM extends OverlayManager, CONTENT extends SlideOutContentBase<OM>> extends ConstraintLayout implements Overlay, View.OnTouchListener {
    protected final OM model;
    protected final int thumbHeight;
    /**
     * Cached copy of getViewsGravity, refreshed by applyLayoutParams; it stays BOTTOM until then.
     */
    private int gravity = Gravity.BOTTOM;
    private boolean initialized = false;
    private int displayHeight;
    private Runnable hideThumbRunnable = new HideThumbRunnable(this);
    private View dragView;
    private CONTENT content;
    /**
     * Window y and raw finger y at drag start; each move sets y to dragStartY plus the finger's
     * travel.
     */
    private int dragStartY;
    private float touchStartY;
    private VelocityTracker velocityTracker;
    private Animator animator;

    /**
     * Snap target and, for animated snaps, the unstarted animator that will reach it.
     */
    private static final class SnapReturnValue {
        final int position;
        final ValueAnimator animator;

        public SnapReturnValue(int position, ValueAnimator animator) {
            this.position = position;
            this.animator = animator;
        }
    }

    private void applyLayoutParams(boolean updateLayout) {
        this.gravity = getViewsGravity();
        ((WindowManager.LayoutParams) getLayoutParams()).gravity = computeGravityFlags() | Gravity.TOP;
        getLayoutParams().height = this.thumbHeight;
        if (hasFlag(this.gravity, Gravity.BOTTOM)) {
            ((WindowManager.LayoutParams) getLayoutParams()).y = this.model.getDisplaySize().bottom - this.thumbHeight;
        } else if (hasFlag(this.gravity, Gravity.TOP)) {
            ((WindowManager.LayoutParams) getLayoutParams()).y = 0;
        } else {
            throw new IllegalArgumentException("Gravity top or bottom required (sliding to sides NYI");
        }
        // The model is asked to relayout only on request and only while attached; the first show
        // passes false.
        if (updateLayout && isAttachedToWindow()) {
            this.model.updateOverlayLayout(this);
        }
    }

    SlideOutViewBase(OM om, int dimenRes, int defStyleAttr) {
        super(om.getContext(), null, defStyleAttr);
        this.model = om;
        this.thumbHeight = getContext().getResources().getDimensionPixelSize(dimenRes);
    }

    SlideOutViewBase(OM om, int dimenRes) {
        this(om, dimenRes, 0);
    }

    // Lets the snap animation listener move the view
    static void updatePosition(SlideOutViewBase view, Integer position) {
        view.moveTo(position);
    }

    @Override
    public void show(boolean animated) {
        this.displayHeight = this.model.getDisplaySize().height();
        if (!this.initialized) {
            // The first show builds things in order: content first, because the subclass's
            // initViews uses it, then the views, then applyLayoutParams with no relayout request.
            this.model.applyTopStartLayout(this);
            this.content = createContent();
            initViews();
            applyLayoutParams(false);
            this.initialized = true;
        }
    }

    protected CONTENT getSlideOutContent() {
        return this.content;
    }

    @Override
    public int getTransitionDuration(Class<? extends Overlay> cls) {
        return 0;
    }

    boolean isChildView(View view) {
        return view.getParent() == this;
    }

    final boolean isDragging() {
        return this.dragView == null ? false : !isChildView(this.dragView);
    }

    public int getDisplayHeight() {
        return this.displayHeight;
    }

    public int getDisplayWidth() {
        return this.model.getDisplaySize().width();
    }

    private int getLayoutY() {
        return ((WindowManager.LayoutParams) getLayoutParams()).y;
    }

    public void vibrate() {
        dev.tools.log.Logger.log("VIBRATOR: " + AppPreferences.isVibration(getContext()));
        if (AppPreferences.isVibration(getContext())) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(50L);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        cancelAnimation();
        // The open state is read from the old y and height before they change: top gravity counts
        // as open at y >= displayHeight - thumbHeight, bottom gravity at y <= 0. The panel then
        // jumps, without animation, to that same state for the new height.
        boolean wasOpen = hasFlag(this.gravity, Gravity.TOP) ? getLayoutY() >= this.displayHeight - this.thumbHeight : getLayoutY() <= 0;
        this.displayHeight = this.model.getDisplaySize().height();
        this.content.onConfigChanged(configuration);
        slideTo(!wasOpen, false);
    }

    abstract CONTENT createContent();

    protected abstract View getDragThumb();

    @Override
    public View getViewForOverlay() {
        return this;
    }

    abstract int getViewsGravity();

    public void onSlideOutDetached() {
    }

    // Keeps only the horizontal part of the gravity
    private int computeGravityFlags() {
        // CENTER alone maps to CENTER_HORIZONTAL; otherwise the vertical bits are masked away, so
        // TOP|END gives END and BOTTOM|CENTER_HORIZONTAL gives CENTER_HORIZONTAL.
        if (this.gravity == Gravity.CENTER) {
            return Gravity.CENTER_HORIZONTAL;
        }
        return this.gravity & Gravity.RIGHT | (this.gravity & Gravity.CENTER_HORIZONTAL | Gravity.START & this.gravity | Gravity.END & this.gravity | this.gravity & Gravity.LEFT);
    }

    protected void cancelAnimation() {
        if (this.animator != null && this.animator.isRunning()) {
            this.animator.cancel();
            this.animator = null;
        }
    }

    abstract void initViews();

    @Override
    public void prepareForRemoval() {
        cancelAnimation();
        if (this.content != null) {
            this.content.onContentHide();
        }
    }

    public void refresh() {
        // Closes the panel at the old gravity first. applyLayoutParams then overwrites the y that
        // moveTo set with the rest position for the new gravity, and the content is told last.
        cancelAnimation();
        slideTo(true, false);
        applyLayoutParams(true);
        onSlideOutDetached();
        if (this.content != null) {
            this.content.onGravityChanged();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(view, motionEvent);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishDrag();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A MOVE without a prior DOWN starts the drag here, so dragStartY and the velocity
                // tracker exist below.
                if (this.dragView == null) {
                    startDrag(view, motionEvent);
                }
                // Example: dragStartY 1900 and the finger moved up 300 px give 1600; with
                // displayHeight 2000 and thumbHeight 100, the result is clamped into 0..1900.
                moveTo(MathUtils.clamp(this.dragStartY + ((int) (motionEvent.getRawY() - this.touchStartY)), 0, this.displayHeight - this.thumbHeight));
                this.model.updateOverlayLayout(this);
                this.velocityTracker.addMovement(motionEvent);
                return true;
            default:
                return false;
        }
    }

    private void moveTo(Integer num) {
        float progress;
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        if (num == null) {
            return;
        }
        layoutParams.y = num.intValue();
        if (hasFlag(this.gravity, Gravity.BOTTOM)) {
            // Bottom gravity: progress is 0 at y = displayHeight - thumbHeight and 1 at y = 0;
            // with height 2000 and thumb 100, y 950 gives 0.5.
            progress = 1.0f - ((float) num.intValue()) / ((float) (this.displayHeight - this.thumbHeight));
            this.content.onSlideProgress(num.intValue(), progress);
        } else {
            // Top gravity: progress grows with y, and the offset passed is y +
            // progress*thumbHeight - displayHeight, so y 0 gives -2000 and y 1900 gives 0 for
            // height 2000 and thumb 100.
            int i = this.displayHeight - this.thumbHeight;
            progress = ((float) num.intValue()) / ((float) i);
            this.content.onSlideProgress((num.intValue() + ((int) (progress * ((float) this.thumbHeight)))) - this.displayHeight, progress);
        }
        // Any progress above zero hides the thumb through a post on the content, skipped while the
        // content is detached; only at exactly zero is the thumb shown again, and directly.
        if (progress > 0.0f) {
            if (this.content.isAttachedToWindow()) {
                this.content.post(this.hideThumbRunnable);
            }
        } else {
            getDragThumb().setVisibility(View.VISIBLE);
        }
    }

    private synchronized void startDrag(View view, MotionEvent motionEvent) {
        if (this.dragView != null) {
            Log.e("SlideOutViewAbs", "startDragEvent: drag event is already active! Triggered by " + this.dragView);
            return;
        }
        vibrate();
        this.velocityTracker = VelocityTracker.obtain();
        // The start y is capped at displayHeight - thumbHeight, the upper end of the range onTouch
        // clamps to.
        this.dragStartY = Math.min(getLayoutY(), this.displayHeight - this.thumbHeight);
        this.touchStartY = motionEvent.getRawY();
        this.dragView = view;
        // Any snap animation is stopped so it does not fight the finger, and the parent is told
        // not to intercept the gesture.
        cancelAnimation();
        if (view.getParent() != null) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private synchronized void finishDrag() {
        if (this.dragView == null) {
            Log.e("SlideOutViewAbs", "finishDragAndFling: No view - illegal state");
            return;
        }
        this.dragView = null;
        // Units of 1150 give velocity in pixels per 1150 ms, which computeSnap compares with its
        // 575 threshold.
        this.velocityTracker.computeCurrentVelocity(1150);
        SnapReturnValue computeSnap = computeSnap(getLayoutY(), this.velocityTracker.getYVelocity(), true);
        if (computeSnap.animator != null) {
            this.animator = computeSnap.animator;
            this.animator.start();
        } else {
            this.model.updateOverlayLayout(this);
            cancelAnimation();
        }
        try {
            // Any IllegalStateException from recycle is ignored, and the tracker reference is
            // cleared either way.
            this.velocityTracker.recycle();
        } catch (IllegalStateException e) {
        }
        this.velocityTracker = null;
    }

    public void slideTo(boolean closed, boolean animated) {
        int position;
        if (hasFlag(this.gravity, Gravity.BOTTOM)) {
            // Bottom gravity closes at displayHeight and opens at 0, top gravity the reverse;
            // computeSnap then passes this through SnapUtils with the bounds 0 and display bottom
            // minus thumbHeight.
            position = closed ? this.displayHeight : 0;
        } else {
            position = closed ? 0 : this.displayHeight;
        }
        ValueAnimator valueAnimator = computeSnap(position, 0.0f, animated).animator;
        if (valueAnimator != null) {
            this.animator = valueAnimator;
            this.animator.start();
            return;
        }
        this.model.updateOverlayLayout(this);
        cancelAnimation();
    }

    private SnapReturnValue computeSnap(int position, float velocity, boolean animated) {
        ValueAnimator valueAnimator = null;
        // Example: y 1200 with velocity -800 passes 400 to snapToPoint; with velocity -500 the
        // speed is ignored and 1200 is passed.
        Rect displaySize = this.model.getDisplaySize();
        // Slow flings are ignored, faster ones push the target by the velocity
        int target = SnapUtils.snapToPoint((int) ((Math.abs(velocity) < 575.0f ? 0.0f : velocity) + position), 0, displaySize.bottom - this.thumbHeight);
        if (animated) {
            // The animator runs from the current window y, not from position, and is returned
            // unstarted for the caller to store and start.
            valueAnimator = ValueAnimator.ofInt(getLayoutY(), target);
            valueAnimator.addUpdateListener(new SnapUpdateListener(this));
            valueAnimator.setInterpolator(new android.support.v4.view.animation.LinearOutSlowInInterpolator());
        } else {
            moveTo(Integer.valueOf(target));
        }
        return new SnapReturnValue(target, valueAnimator);
    }
}
