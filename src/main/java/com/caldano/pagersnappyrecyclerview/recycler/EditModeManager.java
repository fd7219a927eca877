/*
 * Runs edit mode for icon grids. One repeating animator swings a value between -5 and +5 and
 * pushes each value to every registered IconAdapterBase as an icon rotation, while start and stop
 * flip the flag that adapters read back in refreshEditMode. The nested Drag tracks one icon drag
 * at a time across DragHost views. startDrag records the start host, and onDrag follows platform
 * events to update the current host and cache events. On a drop or at drag end it offers the icon
 * to hosts in turn, then clears its state.
 */
package com.caldano.pagersnappyrecyclerview.recycler;

import android.animation.ValueAnimator;
import android.os.Parcel;
import android.support.v4.util.ArraySet;
import android.util.Log;
import android.view.DragEvent;

import com.caldano.pagersnappyrecyclerview.recycler.adapter.IconAdapterBase;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.IconData;

import java.util.HashMap;
import java.util.Set;

public class EditModeManager implements ValueAnimator.AnimatorUpdateListener {
    private static final String TAG = EditModeManager.class.getSimpleName();
    private float animatedValue = 0;
    /**
     * An ArraySet, so the same adapter added twice is registered once; start, stop and every
     * animation frame iterate over it.
     */
    private Set<IconAdapterBase> listeners = new ArraySet<>();
    private ValueAnimator animator;
    private boolean editMode;
    public final Drag drag = new Drag();

    static String getTag() {
        return TAG;
    }

    public EditModeManager() {
        // Sweeps from -5 to +5 and back in 200 ms legs forever, and each value reaches the
        // adapters through onAnimationUpdate.
        animator = ValueAnimator.ofFloat(-5, +5);
        animator.setDuration(200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(this);
    }

    public void start() {
        // The flag is set before notifying, so adapters that call isEditMode inside
        // refreshEditMode see true.
        editMode = true;
        notifyListeners();
        // Seeks to the midpoint of the 200 ms sweep, where the default accelerate-decelerate curve
        // gives 0, so icons start from upright instead of jumping to -5.
        animator.setCurrentPlayTime(100);
        animator.start();
    }

    public void stop() {
        editMode = false;
        // end() can push one last update to listeners, and notifying afterwards lets the
        // refreshEditMode reset come last.
        animator.end();
        notifyListeners();
    }

    private void notifyListeners() {
        for (IconAdapterBase listener : listeners) {
            listener.refreshEditMode();
        }
    }

    public float getProgress() {
        return animatedValue;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The value is cached so that getProgress can give holders entering edit mode the current
        // angle.
        animatedValue = (Float) animation.getAnimatedValue();
        for (IconAdapterBase listener : listeners) {
            listener.setIconRotation(animatedValue);
        }
    }


    public void addListener(IconAdapterBase iconAdapter) {
        listeners.add(iconAdapter);
    }

    public static final class Drag {
        /**
         * Holds the last DRAG_LOCATION event copied for each host; acceptDrop receives it, or null
         * for a host that never saw a move.
         */
        private final HashMap<DragHost, DragEvent> eventsByHost = new HashMap<>();
        private IconData dragData;
        private DragHost startHost;
        private DragHost returnHost;
        private DragHost currentHost;

        /**
         * Private, so the drag field of each manager is the only instance.
         */
        private Drag() {
        }

        //region start,end of drag operations
        public void startDrag(DragHost dragHost, IconData tag) {
            // Only one drag can run at a time; a second start is logged and ignored, and the first
            // start host is kept.
            if (isDragging()) {
                Log.e(getTag(), "startDragEvent: already in drag! invalid call from " + dragHost);
                return;
            }
            Log.d(getTag(), "startDragEvent: " + dragHost + " " + tag);
            // All three hosts begin as the starting host. A null tag leaves isDragging false, so
            // that drag never counts as started.
            currentHost = startHost = returnHost = dragHost;
            dragData = tag;
        }

        private void reset() {
            if (!isDragging()) return;
            currentHost = startHost = returnHost = null;
            dragData = null;
            eventsByHost.clear();
        }
        //endregion

        public void setReturnHost(DragHost host) {
            Log.d(getTag(), "setReturnDragHost: stealing: " + host);
            // Takes effect only during a drag; this host is passed to hosts on DRAG_STARTED and is
            // a fallback target when the drag ends.
            if (isDragging()) {
                returnHost = host;
            }
        }


        //region actual drag event dispatching
        public boolean isDragging() { return dragData!=null; }
        public boolean onDrag(DragHost dragHost, DragEvent event) {
            boolean result = false;
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Non-icon drags return false, so this host is not signed up for that drag.
                    if (!IconData.isIconDrag(event)) break;
                    dragHost.stealReturnHost(returnHost);
                    result = true;
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    currentHost = dragHost;
                    dragHost.onDragEntered();
                    result = true;
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    dragHost.onDragExited();
                    result = true;
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // Chain: current host, then return host, then start host. tryDrop skips a
                    // target equal to its first argument, so with current A, return B and start A
                    // it asks A, then B, then A.
                    if (isDragging()) {
                        result = tryDrop(null, currentHost);
                        if (!result)
                            result = tryDrop(currentHost, returnHost);
                        if (!result)
                            result = tryDrop(returnHost, startHost);
                        if (!result)
                            result = tryDrop(currentHost, startHost);
                        if (!result) {
                            Log.e(getTag(), "onDrag: end failed for all hosts!! " + eventsByHost + " " + returnHost + " " + startHost);
                        }
                        reset();
                    }
                    // Every participating host gets onDragEnded, but only the first call still
                    // finds the drag active and runs the chain, because reset clears it.
                    dragHost.onDragEnded();
                    return result;
                case DragEvent.ACTION_DROP:
                    if (currentHost != null) {
                        // The drop goes to the last host that saw an enter or move event, which
                        // may not be the view receiving this DROP.
                        result = currentHost.onDrop(dragData, event);
                    }
                    if (result) {
                        reset();
                    } else {
                        Log.e(getTag(), "onDrag: drop failed, restore to start? " + returnHost);
                        // After a rejected drop the return host becomes current, so the DRAG_ENDED
                        // chain offers the icon to it first.
                        currentHost = returnHost;
                    }
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    dragHost.onDragMoved(event.getX(), event.getY());
                    // the platform recycles drag events after dispatch: keep a copy for a later acceptDrop
                    Parcel copy = Parcel.obtain();
                    event.writeToParcel(copy, 0);
                    copy.setDataPosition(0);
                    eventsByHost.put(dragHost, DragEvent.CREATOR.createFromParcel(copy));
                    copy.recycle();
                    currentHost = dragHost;
                    break;
            }
            return result;
        }
        //endregion

        private boolean tryDrop(DragHost host, DragHost endHost) {
            // Gives false without calling acceptDrop when both hosts are the same, including both
            // null, so a missing current host is skipped.
            return host != endHost ? endHost.acceptDrop(dragData, eventsByHost.get(endHost)) : false;
        }


        public interface DragHost {
            void onDragExited();

            void onDragEnded();

            void onDragMoved(float x, float y);

            void onDragEntered();

            boolean onDrop(IconData dragData, DragEvent event);

            /* return back to start if drop fails */
            boolean acceptDrop(IconData dragData, DragEvent event);

            void stealReturnHost(DragHost startDragHost);
        }
    }


}
