/*
 * Switches which overlay view sits in the window, one at a time, driven by integer states that
 * subclasses map to overlays. setState picks the overlay. showOverlay hides the old one and marks
 * the new one pending. showPendingOverlay attaches the new view once the old one reports hidden,
 * once its delay runs out, or when a later switch clears the queue. The pendingShow flag lets
 * whichever of these comes first act and turns the rest into no-ops. State -10 is terminal: once
 * releaseLazy sets it, the next pending show tears everything down through finalizeRelease instead
 * of showing. Timed steps are posted to a Handler bound to the Looper of the thread that created
 * the manager.
 */
package com.caldano.pagersnappyrecyclerview.roundcorners.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.Set;

public abstract class OverlayManager<CONTEXT_TYPE extends Context>
{
    /**
     * Created with no argument, so it binds to the constructing thread's Looper, which that thread
     * must have; the delay, clear and release timers all run there.
     */
    private final Handler handler;
    protected final CONTEXT_TYPE context;
    private final WindowManager windowManager;
    // -10 marks a released manager
    private int state;
    /**
     * The overlay wanted now, or null for none; it is set before it is shown, so during a pending
     * switch it already names the incoming overlay.
     */
    private Overlay currentOverlay;
    private Runnable releaseRunnable;
    private Runnable showPendingRunnable;
    private Runnable clearRunnable;
    /**
     * Earlier overlays that are hiding but whose views are still in the window; entries leave as
     * each reports hidden or when clearOverlays runs.
     */
    private Set<Overlay> releasingOverlays;
    private Set<View> rawViews;
    /**
     * True from a switch until its overlay has been shown or the release finished;
     * showPendingOverlay acts once per switch because of it.
     */
    private boolean pendingShow;
    /**
     * One reused buffer that getDisplayMetrics refills on each call.
     */
    private final DisplayMetrics metrics;

    public OverlayManager(final CONTEXT_TYPE context) {
        this.state = 0;
        this.currentOverlay = null;
        this.pendingShow = false;
        this.releasingOverlays = null;
        this.rawViews = null;
        this.releaseRunnable = new ReleaseRunnable(this);
        this.showPendingRunnable = new ShowPendingOverlayRunnable(this);
        this.clearRunnable = new ClearOverlaysRunnable(this);
        this.metrics = new DisplayMetrics();
        this.context = context;
        this.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        this.releasingOverlays = new android.support.v4.util.ArraySet<>();
        this.rawViews = new android.support.v4.util.ArraySet<>();
        this.handler = new Handler();
    }

    private void showOverlay(final Overlay newOverlay, boolean animate) {
        // Finishes any earlier switch first: its hiding views are removed and its pending overlay
        // shown unanimated, so two switches never overlap.
        this.clearOverlays();
        // Re-showing the current overlay still hides it and adds it again, only without animation.
        if (this.currentOverlay == newOverlay) {
            Log.w("OverlayManager", "show: showing view that is already shown! Skipping animations");
            animate = false;
        }
        final Overlay previousOverlay = this.currentOverlay;
        this.currentOverlay = newOverlay;
        this.pendingShow = true;
        if (this.state == -10 && newOverlay != null) {
            Log.e("OverlayManager", "show: overlay is already releasing, should be called with null");
        }
        // With an old overlay, the new one waits for the hide callback or the old one's delay,
        // whichever comes first; a delay below 1 falls back to 1500 ms, and hiding to null always
        // waits 1500 ms.
        if (previousOverlay != null) {
            int delayFor = 1500;
            if (this.currentOverlay != null) {
                delayFor = previousOverlay.getDelayFor(this.currentOverlay.getClass());
                if (delayFor < 1) {
                    delayFor = 1500;
                }
            }
            this.handler.postDelayed(this.showPendingRunnable, delayFor);
            // The old view is removed after 1500 ms even if its hide never reports back.
            this.handler.postDelayed(this.clearRunnable, 1500L);
            this.releasingOverlays.add(previousOverlay);
            previousOverlay.hide(animate);
            return;
        }
        // With nothing to hide, the new overlay is shown at once through the same path a finished
        // hide takes.
        this.onOverlayHidden(null, animate);
    }

    void clearOverlays() {
        // The removal happens now, so the fallback timer is no longer needed.
        this.handler.removeCallbacks(this.clearRunnable);
        for (final Overlay overlay : this.releasingOverlays) {
            this.windowManager.removeView(overlay.getViewForOverlay());
        }
        this.releasingOverlays.clear();
        // Then the overlay of that earlier switch is shown, unanimated, if it is still pending.
        this.showPendingOverlay(false);
    }

    final void finalizeRelease() {
        // Both timers are cancelled so that a release finished by one path is not started again by
        // the other.
        this.handler.removeCallbacks(this.releaseRunnable);
        this.handler.removeCallbacks(this.showPendingRunnable);
        for (final Overlay overlay : this.getOverlays()) {
            overlay.detach();
            // removeView throws IllegalArgumentException for a view not in the window, so overlays
            // never shown or already removed are skipped here.
            try {
                this.windowManager.removeView(overlay.getViewForOverlay());
            }
            catch (IllegalArgumentException ignored) {
            }
        }
        for (final View view : this.rawViews) {
            try {
                this.windowManager.removeView(view);
            }
            catch (IllegalArgumentException ex) {
                Log.e("OverlayManager", "finalizeRelease: raw view was not properly removed " + view);
            }
        }
    }

    public void releaseLazy() {
        this.ensureNotReleased();
        // Marked released first so the pending show of null below ends in finalizeRelease rather
        // than in a show.
        this.state = -10;
        if (this.currentOverlay != null) {
            // Fallback: the release is finalized after 1500 ms even if the hide never reports
            // back.
            this.handler.postDelayed(this.releaseRunnable, 1500L);
            this.showOverlay(null, true);
            return;
        }
        Log.e("OverlayManager", "releaseLazy: no view to destroy, releasing instantly");
        this.finalizeRelease();
    }

    protected void ensureNotReleased() {
        if (this.state == -10) {
            throw new IllegalStateException("OverlayManager was already released, create a new instance to use.");
        }
    }

    void showPendingOverlay(final boolean animate) {
        // Reached from the delay timer, from onOverlayHidden and from clearOverlays; only the
        // first call after a switch gets past this check.
        if (!this.pendingShow) {
            return;
        }
        this.handler.removeCallbacks(this.showPendingRunnable);
        this.pendingShow = false;
        // A released manager shows nothing and tears down instead.
        if (this.state == -10) {
            this.finalizeRelease();
            return;
        }
        if (this.currentOverlay != null) {
            this.currentOverlay.show(animate);
            final View viewForOverlay = this.currentOverlay.getViewForOverlay();
            // The view goes in with the layout params addOverlayView set on it; an overlay without
            // a view is only told to show.
            if (viewForOverlay != null) {
                this.windowManager.addView(viewForOverlay, viewForOverlay.getLayoutParams());
            }
        }
    }

    /**
     * Hook for a repeated, unforced request for the state already held; the base only checks that
     * the manager is still usable.
     */
    protected void onStateChanged(final int newState) {
        this.ensureNotReleased();
    }

    public abstract Overlay[] getOverlays();

    public final void setState(final int state, final boolean force) {
        // A forced call re-shows even an unchanged state, and does so without animation.
        if (force || this.state != state) {
            this.ensureNotReleased();
            // An unforced switch can be held back by shouldDeferShow, judged on the overlay shown
            // now; the new state is recorded either way.
            if (force || !this.shouldDeferShow(this.currentOverlay)) {
                this.showOverlay(this.getOverlayForState(state), !force);
            }
            // stored only once shown, so a show that failed is tried again on the next request
            this.state = state;
            return;
        }
        this.onStateChanged(state);
    }

    protected void reattachOverlay(final Overlay overlay) {
        final View viewForOverlay = overlay.getViewForOverlay();
        if (viewForOverlay != null) {
            try {
                // Removed synchronously so the view is gone before it is added again with the same
                // params; a view not in the window throws and is left detached.
                this.windowManager.removeViewImmediate(viewForOverlay);
            }
            catch (IllegalArgumentException ex) {
                Log.w("OverlayManager", "reattachOverlay: overlay was not attached, will not reattach.");
                return;
            }
            this.windowManager.addView(viewForOverlay, viewForOverlay.getLayoutParams());
        }
        else {
            Log.w("OverlayManager", "reattachOverlay: overlayView contained no View.");
        }
    }

    public CONTEXT_TYPE getContext() {
        return this.context;
    }

    /**
     * The base accepts only 0 and -10, both meaning no overlay; any other state throws here, so a
     * subclass using other states must override this.
     */
    protected Overlay getOverlayForState(final int newState) {
        if (newState == -10 || newState == 0) {
            return null;
        }
        throw new IllegalArgumentException("OverlayManager cannot assume state " + newState);
    }

    public void onOverlayShown(final Overlay overlay, final boolean animate) {
    }

    public void onOverlayHidden(final Overlay overlay, final boolean animate) {
        // Overlays call this when their hide ends; the view leaves the window and the waiting
        // overlay is shown, which turns the pending delay timer into a no-op.
        if (overlay == this.currentOverlay) {
            Log.e("OverlayManager", "onViewHidden: current view was hidden? Should be replaced by null instead.");
        }
        // A null overlay, as passed by showOverlay, skips removal and only shows what is pending.
        if (overlay != null) {
            try {
                this.releasingOverlays.remove(overlay);
                this.windowManager.removeView(overlay.getViewForOverlay());
            }
            catch (IllegalArgumentException ex) {
                Log.e("OverlayManager", "onViewHidden: cannot detach the view: " + overlay.getClass().getSimpleName());
            }
        }
        this.showPendingOverlay(animate);
    }

    public DisplayMetrics getDisplayMetrics() {
        // Each call refills and returns the same object, so a value a caller keeps changes on the
        // next call; real metrics cover the whole display, system bars included.
        this.windowManager.getDefaultDisplay().getRealMetrics(this.metrics);
        return this.metrics;
    }

    /**
     * Only prepares the view: it stores full-display window params that showPendingOverlay and
     * reattachOverlay later pass to addView.
     */
    public void addOverlayView(final View view, final boolean update) {
        int extraFlags = 0;
        // FLAG_LAYOUT_ATTACHED_IN_DECOR exists only from API 22, so it is added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            extraFlags = WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR;
        }
        // The window never takes focus, so key input stays with the app below, and it may extend
        // past the screen's usable area.
        final int flags = extraFlags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        final DisplayMetrics displayMetrics = this.getDisplayMetrics();
        // Full-screen translucent system alert window
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels, 0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, flags, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        view.setLayoutParams(layoutParams);
        if (update && view == this.currentOverlay) {
            this.updateViewLayout(view);
        }
    }

    public void updateViewLayout(final View view) {
        this.windowManager.updateViewLayout(view, view.getLayoutParams());
    }

    /**
     * The base never defers; see setState.
     */
    protected boolean shouldDeferShow(final Overlay overlay) {
        return false;
    }
}
