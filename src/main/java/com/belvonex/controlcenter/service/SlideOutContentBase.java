/*
 * Overlay content sized to the full display that ties show and hide callbacks to window
 * attachment, with a delay on the hide. Attaching cancels any pending cleanup and calls
 * onContentShow once per attached period. Detaching posts ContentCleanupTask to the host with a
 * 5000 ms delay. If the view is not reattached in that time, the task calls onContentHide and
 * clears the flag. Slide progress moves the view and adds it to or removes it from the overlay
 * manager.
 */
package com.belvonex.controlcenter.service;

import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.belvonex.controlcenter.settings.ViewLayoutUtils;
import com.belvonex.controlcenter.overlay.Overlay;
import com.belvonex.controlcenter.overlay.OverlayManager;

abstract class SlideOutContentBase<OM extends OverlayManager> extends FrameLayout implements ContentLifecycle, Overlay {

    protected final SlideOutViewBase<OM, ?> host;
    protected final OM model;

    private Runnable cleanupTask = new ContentCleanupTask(this);

    /**
     * Set on attach and cleared only by cleanupChildren, so onContentShow and onContentHide
     * alternate and never repeat.
     */
    boolean attached;

    SlideOutContentBase(SlideOutViewBase<OM, ?> host, OM model) {
        super(model.getContext());
        this.host = host;
        this.model = model;
    }

    /**
     * Pending cleanup is removed first so a queued timer cannot run again after an immediate
     * cleanup.
     */
    final void cleanupChildren() {
        // Clean up the stuff only if it's not reattached in this period of time. Don't let it be
        // duplicated.
        host.removeCallbacks(cleanupTask);
        if (!attached)
            return;
        Log.d("SlideOutContentAbs", "cleanupChildren: cleaning up");
        onContentHide();
        attached = false;
    }

    public void detachCleanup() {
        if (!attached) {
            return;
        }
        host.removeCallbacks(cleanupTask);
        cleanupChildren();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        host.removeCallbacks(cleanupTask);
        // A reattach within the delay finds attached still true, so content is not shown twice.
        if (!attached)
            onContentShow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        host.removeCallbacks(null);
        // The delay lets a quick remove and re-add, such as progress briefly hitting zero, skip a
        // hide and show cycle.
        host.postDelayed(cleanupTask, 5000);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always measure to the full display size.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(host.getDisplayWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(host.getDisplayHeight(), View.MeasureSpec.EXACTLY));
    }

    void onSlideProgress(int dragHeight, float progress) {
        if (ViewLayoutUtils.hasAnyFlag(host.getViewsGravity(), Gravity.BOTTOM, Gravity.TOP)) {
            translate(0, dragHeight);
        }
        // Progress zero removes the overlay only after the drag ends; any other progress adds it
        // back if it is detached.
        if (progress == 0f) {
            if (isAttachedToWindow() && !host.isDragging()) {
                model.removeOverlay(this);
            }
        } else {
            if (!isAttachedToWindow()) {
                model.showOverlay(this);
            }
        }
    }

    protected abstract void translate(int dx, int dy);

    void onConfigChanged(Configuration newConfig) {
    }


    public void onGravityChanged() {
    }

    @Override
    public void show(boolean animated) {
    }

    @Override
    public void hide(boolean animated) {
        model.removeOverlay(this);
    }

    @Override
    public View getViewForOverlay() {
        return this;
    }

    @Override
    public void prepareForRemoval() {
        // Runs the hide at once instead of waiting for the detach timer.
        cleanupChildren();
    }

    @Override
    public int getTransitionDuration(Class<? extends Overlay> nextOverlay) {
        return 0;
    }
}
