/*
 * Swaps full-window overlays attached through WindowManager as an integer state changes, and also
 * keeps loose raw views on screen. A subclass maps states to overlays in getOverlayForState.
 * setState then hides the previous overlay and marks a transition. The new overlay is shown and
 * attached in hideCurrentOverlay once onViewHidden reports the old one gone or the delayed hide
 * task fires. Delayed tasks on one Handler act as fallbacks and are cancelled by identity. State
 * -10 marks the manager released: later state changes throw, and the end of a transition tears
 * every view down.
 */
package com.belvonex.controlcenter.overlay;

import static android.view.WindowManager.LayoutParams.MATCH_PARENT;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
import static android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
import static android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
import static android.view.WindowManager.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.belvonex.controlcenter.settings.PermissionUtils;

import java.util.Iterator;
import java.util.Set;

public abstract class OverlayManager<CONTEXT_TYPE extends Context> {
    protected final CONTEXT_TYPE context;
    private final WindowManager windowManager;
    /**
     * 0 is the initial state; -10 means released, is set by release and releaseLazy, and is
     * rejected by checkNotReleased.
     */
    private int state = 0;
    private Overlay currentOverlay = null;
    /**
     * True from showOverlay until hideCurrentOverlay runs once; this guard stops the hide task,
     * onViewHidden and removeAllOverlays from showing the new overlay twice.
     */
    private boolean transitioning = false;
    /**
     * Previous overlays still attached to the window while they play their hide animation.
     */
    private Set<Overlay> attachedOverlays = null;
    /**
     * Plain views added with addRawOverlay, tracked apart from overlay transitions; they stay in
     * the set while hidden.
     */
    private Set<View> rawViews = null;
    private boolean rawViewsVisible = true;
    /**
     * Created without a Looper, so it posts to the looper of the thread that constructed the
     * manager; that thread must have one.
     */
    private final Handler handler;
    /**
     * Single instances, so removeCallbacks can cancel exactly the posts made earlier.
     */
    private Runnable finalizeTask = new FinalizeRunnable(this);
    private Runnable hideTask = new HideRunnable(this);
    private Runnable removeTask = new RemoveViewsRunnable(this);

    public OverlayManager(CONTEXT_TYPE context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.attachedOverlays = new android.support.v4.util.ArraySet<>();
        this.rawViews = new android.support.v4.util.ArraySet<>();
        this.handler = new Handler();
    }

    /**
     * Every overlay this manager can show; finalizeRelease detaches each of them.
     */
    public abstract Overlay[] getOverlays();

    // Hides the previous overlay; the new one is shown once the transition ends
    private void showOverlay(Overlay overlay, boolean animated) {
        // Clearing leftovers first also finishes a pending transition, so the overlay shown by
        // that step becomes the previous overlay below.
        this.removeAllOverlays();
        if (this.currentOverlay == overlay) {
            Log.w("OverlayManager", "show: showing view that is already shown! Skipping animations");
            animated = false;
        }

        Overlay previous = this.currentOverlay;
        this.currentOverlay = overlay;
        this.transitioning = true;
        if (this.state == -10 && overlay != null) {
            Log.e("OverlayManager", "show: overlay is already releasing, should be called with null");
        }

        if (previous != null) {
            // Hide timeout is 1500 ms unless the old overlay returns at least 1 ms for the next
            // overlay's class: 300 gives 300 and 0 keeps 1500. A null next overlay keeps 1500.
            int transitionTime = 1500;
            if (this.currentOverlay != null) {
                int duration = previous.getTransitionDuration(this.currentOverlay.getClass());
                if (duration >= 1) {
                    transitionTime = duration;
                }
            }
            // hideTask ends the transition if onViewHidden never arrives; removeTask detaches
            // leftovers after 1500 ms, whatever the hide timeout.
            this.handler.postDelayed(hideTask, transitionTime);
            this.handler.postDelayed(removeTask, 1500);
            // Tracked so removeAllOverlays can detach it if onViewHidden does not.
            this.attachedOverlays.add(previous);
            previous.hide(animated);
        } else {
            // Nothing to hide, so the transition ends now.
            this.onViewHidden(null, animated);
        }

    }

    /**
     * Detaches every previous overlay still tracked and cancels the pending removeTask, then ends
     * any pending transition without animation.
     */
    void removeAllOverlays() {
        this.handler.removeCallbacks(this.removeTask);
        Iterator<Overlay> iterator = this.attachedOverlays.iterator();

        while(iterator.hasNext()) {
            Overlay overlay = iterator.next();
            this.windowManager.removeView(overlay.getViewForOverlay());
        }

        this.attachedOverlays.clear();
        this.hideCurrentOverlay(false);
    }

    /**
     * Cancels both fallback tasks so neither fires after teardown. It then detaches all overlays,
     * ignoring ones that are not attached, and every raw view, logging each one that fails.
     */
    final void finalizeRelease() {
        this.handler.removeCallbacks(this.finalizeTask);
        this.handler.removeCallbacks(this.hideTask);
        Overlay[] overlays = this.getOverlays();
        int count = overlays.length;

        int index;
        Overlay overlay;
        for(index = 0; index < count; ++index) {
            overlay = overlays[index];
            overlay.prepareForRemoval();

            try {
                this.windowManager.removeView(overlay.getViewForOverlay());
            } catch (IllegalArgumentException ignored) {
            }
        }

        Iterator<View> rawIterator = this.rawViews.iterator();

        while(rawIterator.hasNext()) {
            View view = rawIterator.next();

            try {
                this.windowManager.removeView(view);
            } catch (IllegalArgumentException e) {
                Log.e("OverlayManager", "finalizeRelease: raw view was not properly removed " + view);
            }
        }

    }

    /**
     * Tears down at once; a second release or releaseLazy throws.
     */
    public void release() {
        this.checkNotReleased();
        this.state = -10;
        this.finalizeRelease();
    }

    /**
     * Marks the manager released, then hides the current overlay with animation. When that
     * transition ends, hideCurrentOverlay sees -10 and calls finalizeRelease. The 1500 ms
     * finalizeTask still tears down if the transition never ends.
     */
    public void releaseLazy() {
        this.checkNotReleased();
        this.state = -10;
        if (this.currentOverlay != null) {
            this.handler.postDelayed(this.finalizeTask, 1500);
            this.showOverlay(null, true);
        } else {
            Log.e("OverlayManager", "releaseLazy: no view to destroy, releasing instantly");
            this.finalizeRelease();
        }

    }

    protected void checkNotReleased() {
        if (this.state == -10) {
            throw new IllegalStateException("OverlayManager was already released, create a new instance to use.");
        }
    }

    // Ends a pending transition by showing and attaching the current overlay
    void hideCurrentOverlay(boolean animated) {
        // Acts only during a transition, so the several callers that can end one finish it only
        // once; hideTask is cancelled so it does not run again.
        if (this.transitioning) {
            this.handler.removeCallbacks(this.hideTask);
            this.transitioning = false;
            // After releaseLazy, the end of the hide transition is the point of teardown instead
            // of showing anything.
            if (this.state == -10) {
                this.finalizeRelease();
            } else {
                if (this.currentOverlay != null) {
                    this.currentOverlay.show(animated);
                    View view = this.currentOverlay.getViewForOverlay();
                    // A null view is shown but never attached. The window uses the params already
                    // set on the view, so they must be set before this point.
                    if (view != null) {
                        this.windowManager.addView(view, view.getLayoutParams());
                    }
                }

            }
        }
    }

    /**
     * The same state without force only notifies onStateChanged. Otherwise the state is stored,
     * and a subclass may swap in place when canReplaceOverlay returns true; if not, the mapped
     * overlay is shown, animated unless forced. Forcing skips canReplaceOverlay and reapplies even
     * an unchanged state. On a released manager, both paths throw with the base onStateChanged.
     */
    public final void setState(int newState, boolean force) {
        if (!force && this.state == newState) {
            this.onStateChanged(newState);
        } else {
            this.checkNotReleased();
            this.state = newState;
            if (!force && this.canReplaceOverlay(this.currentOverlay)) {
                return;
            }

            this.showOverlay(this.getOverlayForState(newState), !force);
        }

    }

    /**
     * Attaches an overlay outside the state transitions; a view that already has a parent is left
     * as it is, so repeat calls add it only once.
     */
    public void showOverlay(Overlay overlay) {
        View view = overlay.getViewForOverlay();
        if (view.getParent() == null) {
            this.windowManager.addView(view, view.getLayoutParams());
        }
    }

    /**
     * Detaching a view that is not attached is logged instead of thrown.
     */
    public void removeOverlay(Overlay overlay) {
        try {
            this.windowManager.removeView(overlay.getViewForOverlay());
        } catch (IllegalArgumentException e) {
            Log.e("OverlayManager", "removeOverlay: overlay was not attached " + overlay);
        }
    }

    /**
     * Pushes the view's current layout params to its window; the view must already be attached.
     */
    public void updateOverlayLayout(View view) {
        this.windowManager.updateViewLayout(view, view.getLayoutParams());
    }

    /**
     * Base mapping: only 0 and -10 are valid, and both mean no overlay; subclasses override this
     * for their own states, and any other value throws.
     */
    protected Overlay getOverlayForState(int newState) {
        if (newState == -10 || newState == 0) {
            return null;
        }

        throw new IllegalArgumentException("OverlayManager cannot assume state " + newState);
    }

    /**
     * Returning true lets setState store a non-forced state without replacing the current overlay;
     * the base always replaces.
     */
    protected boolean canReplaceOverlay(Overlay overlay) {
        return false;
    }

    /**
     * Called when an overlay has finished hiding: forgets and detaches that overlay, then ends the
     * transition. A null argument only ends the transition.
     */
    public void onViewHidden(Overlay overlay, boolean animated) {
        if (overlay == this.currentOverlay) {
            Log.e("OverlayManager", "onViewHidden: current view was hidden? Should be replaced by null instead.");
        }

        if (overlay != null) {
            try {
                this.attachedOverlays.remove(overlay);
                this.windowManager.removeView(overlay.getViewForOverlay());
            } catch (IllegalArgumentException e) {
                Log.e("OverlayManager", "onViewHidden: cannot detach the view: " + overlay.getClass().getSimpleName());
            }
        }

        this.hideCurrentOverlay(animated);
    }

    public void onOverlayShown(Overlay overlay, boolean animated) {
    }

    protected void onStateChanged(int newState) {
        this.checkNotReleased();
    }

    /**
     * Removes the view synchronously and adds it back with its current params; a view that was not
     * attached is not added.
     */
    protected void reattachOverlay(Overlay overlay) {
        View view = overlay.getViewForOverlay();
        if (view != null) {
            try {
                this.windowManager.removeViewImmediate(view);
            } catch (IllegalArgumentException e) {
                Log.w("OverlayManager", "reattachOverlay: overlay was not attached, will not reattach.");
                return;
            }

            this.windowManager.addView(view, view.getLayoutParams());
        } else {
            Log.w("OverlayManager", "reattachOverlay: overlayView contained no View.");
        }

    }

    public void applyFullScreenLayout(View view, boolean update) {
        // Full-screen window whose type is TYPE_APPLICATION_OVERLAY on API 26 and later and
        // TYPE_SYSTEM_ERROR before. ADJUST_NOTHING keeps the soft keyboard from resizing or
        // panning it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(MATCH_PARENT, MATCH_PARENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? TYPE_APPLICATION_OVERLAY : TYPE_SYSTEM_ERROR, 21497089, PixelFormat.TRANSLUCENT);
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        view.setLayoutParams(params);
        // Without update, the new params take effect only when the view is next added.
        if (update && this.currentOverlay == view) {
            this.updateOverlayLayout(view);
        }

    }

    /**
     * Size of the default display from getRectSize, in pixels.
     */
    public Rect getDisplaySize() {
        Rect rect = new Rect();
        this.windowManager.getDefaultDisplay().getRectSize(rect);
        return rect;
    }

    public void applyPositionedLayout(View view, boolean update) {
        Rect rect = this.getDisplaySize();
        // Window placed at the left and top of the display rect, with TYPE_SYSTEM_ALERT before API
        // 26.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(MATCH_PARENT, MATCH_PARENT, rect.left, rect.top, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? TYPE_APPLICATION_OVERLAY : TYPE_SYSTEM_ALERT, 264, PixelFormat.TRANSLUCENT);
        view.setLayoutParams(params);
        if (update && view == this.currentOverlay) {
            this.updateOverlayLayout(view);
        }

    }

    /**
     * Wrap-content window anchored at top-start; this only sets params, so an attached view needs
     * updateOverlayLayout afterwards.
     */
    public void applyTopStartLayout(View view) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? TYPE_APPLICATION_OVERLAY : TYPE_SYSTEM_ERROR, 264, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        view.setLayoutParams(params);
    }

    /**
     * Raw views bypass the overlay transitions. Without the overlay permission a toast is shown
     * and the view is not tracked, and a duplicate is logged. A new view is attached only while
     * raw overlays are visible; otherwise setRawOverlaysVisible(true) attaches it later.
     */
    public void addRawOverlay(View view) {
        if (PermissionUtils.canDrawOverlays(getContext())) {
            if (this.rawViews.add(view)) {
                if (this.rawViewsVisible) {
                    this.windowManager.addView(view, view.getLayoutParams());
                }
            } else {
                Log.e("OverlayManager", "addRawOverlay: this view is already attached :" + view);
            }
        } else {
            Toast.makeText(context, "Please enable DRAW OVERLAY permission", Toast.LENGTH_LONG).show();
        }
    }

    public CONTEXT_TYPE getContext() {
        return this.context;
    }

    /**
     * Hidden raw views are already detached, so removal from the window happens only while
     * visible; the view is forgotten either way.
     */
    public void removeRawOverlay(View view) {
        if (this.rawViews.contains(view)) {
            if (this.rawViewsVisible) {
                try {
                    this.windowManager.removeView(view);
                } catch (IllegalArgumentException e) {
                    Log.e("OverlayManager", "removeRawOverlay: this view was already detached " + view);
                }
            }

            this.rawViews.remove(view);
        } else {
            Log.e("OverlayManager", "removeRawOverlay: this view was not added as raw overlay " + view + " " + view.getTag());
        }

    }

    /**
     * Repeating the current value only logs. Hiding detaches every raw view but keeps it tracked;
     * showing adds each one back with its own params.
     */
    public void setRawOverlaysVisible(boolean visible) {
        if (this.rawViewsVisible == visible) {
            Log.w("OverlayManager", "setRawOverlaysVisibile: raw overlays are already visible:" + visible);
        } else {
            this.rawViewsVisible = visible;
            Iterator<View> iterator;
            View view;
            if (!visible) {
                iterator = this.rawViews.iterator();

                while(iterator.hasNext()) {
                    view = iterator.next();

                    try {
                        this.windowManager.removeView(view);
                    } catch (IllegalArgumentException e) {
                        Log.e("OverlayManager", "setRawOverlaysVisible: raw view was not properly removed " + view);
                    }
                }
            } else {
                iterator = this.rawViews.iterator();

                while(iterator.hasNext()) {
                    view = iterator.next();
                    this.windowManager.addView(view, view.getLayoutParams());
                }
            }

        }
    }


}
