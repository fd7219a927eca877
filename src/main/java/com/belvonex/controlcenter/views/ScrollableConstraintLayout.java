/*
 * A constraint layout that scrolls its content horizontally, with drag, fling, spring-back and
 * edge glow. scrollRange holds the right edge of the farthest visible child, and never less than
 * the view width. scrollTo keeps the offset between 0 and scrollRange minus the width.
 * onInterceptTouchEvent takes over a gesture once horizontal motion passes the touch slop.
 * onTouchEvent then scrolls through overScrollBy and, on release, either flings or springs back
 * using the OverScroller. computeScroll steps the scroller each frame, draw paints the left and
 * right EdgeEffect glows, and a listener hears of scroll changes.
 */
package com.belvonex.controlcenter.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.math.MathUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.EdgeEffect;
import android.widget.OverScroller;

public class ScrollableConstraintLayout extends OrientationCachedLayout {
    /**
     * Returning true makes children delay showing their pressed state, because a touch on them may
     * turn into a scroll.
     */
    @Override public boolean shouldDelayChildPressedState() {
        return true;
    }

    private final Rect scrollBounds = new Rect();
    private OverScroller scroller;
    private OnScrollListener scrollListener;
    /**
     * The finger whose motion drives scrolling; it is INVALID_POINTER when no gesture is being
     * followed.
     */
    private int activePointerId = INVALID_POINTER;
    /**
     * X of the active pointer at the last handled event; every move delta is measured from it.
     */
    private int lastTouchX;
    private static final int INVALID_POINTER = -1;
    private boolean isDragging = false;
    private VelocityTracker velocityTracker;
    private int minimumFlingVelocity;
    private int maximumFlingVelocity;
    /**
     * Right edge of the content in pixels; the largest normal scroll offset is this value minus
     * the view width.
     */
    private int scrollRange;
    private EdgeEffect leftEdgeEffect;
    private EdgeEffect rightEdgeEffect;
    private int overflingDistance;
    private int overscrollDistance;
    private int touchSlop;

    public ScrollableConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableConstraintLayout(Context context, AttributeSet attrs , int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller();
    }

    /**
     * An existing tracker is reused and cleared, so each new gesture starts with no samples.
     */
    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    /**
     * setWillNotDraw(false) is needed so that draw runs and can paint the edge glows. All
     * thresholds come scaled for the screen density.
     */
    private void initScroller() {
        scroller = new OverScroller(getContext());
        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setWillNotDraw(false);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        overscrollDistance = configuration.getScaledOverscrollDistance();
        overflingDistance = configuration.getScaledOverflingDistance();
    }

    public interface OnScrollListener {
        void onScrolled(ScrollableConstraintLayout view, int scrollX, int oldScrollX);
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Gives the tracker back to the system pool; ensureVelocityTracker obtains a new one when it
     * is next needed.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }


    public ScrollableConstraintLayout setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        return this;
    }

    /**
     * Flings horizontally only, with x between 0 and scrollRange minus the padded width and no
     * overshoot allowed. Example: scrollRange 2000 with a padded width of 1000 lets the fling
     * reach x 1000. The invalidation starts the computeScroll frame loop.
     */
    public void fling(int initialVelocity) {
        final int width = getWidth() - getPaddingRight() - getPaddingLeft();
        scroller.fling(getScrollX(), getScrollY(), initialVelocity, 0, 0, Math.max(0, scrollRange - width),
                0, 0, 0, 0);
        postInvalidateOnAnimation();
    }

    /**
     * Example: a width of 1080 with visible children ending at 900 and 2000 gives scrollRange
     * 2000. At scrollX 1500 the view would show up to 2580, so it moves back to 920. GONE children
     * are skipped, and if nothing extends past the width the offset goes back to 0.
     */
    public void updateScrollRange() {
        scrollRange = getWidth();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() != View.GONE) {
                scrollRange = Math.max(scrollRange, child.getRight());
            }
        }
        if (scrollRange == getWidth()) {
            scrollTo(0, 0);
        } else if (getScrollX() + getWidth() > scrollRange) {
            scrollTo(scrollRange - getWidth(), 0);
        }
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return scrollRange;
    }

    /**
     * Runs during drawing. While the scroller is active, the new position goes through
     * overScrollBy, which calls onOverScrolled to move the view and allows up to overflingDistance
     * of overshoot.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            final int oldX = getScrollX();
            final int oldY = getScrollY();
            final int x = scroller.getCurrX();
            final int y = scroller.getCurrY();

            if (oldX != x || oldY != y) {
                final int range = scrollRange;
                final int overscrollMode = getOverScrollMode();
                final boolean canOverscroll = overscrollMode == OVER_SCROLL_ALWAYS ||
                        (overscrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS && range > 0);

                overScrollBy(x - oldX, y - oldY, oldX, oldY, range, 0,
                        overflingDistance, 0, false);
                onScrollChanged(getScrollX(), getScrollY(), oldX, oldY);

                // When the fling crosses 0 or scrollRange, the scroller's current velocity is
                // handed to the glow on that side, so the glow flares in proportion to the impact.
                if (canOverscroll) {
                    if (x < 0 && oldX >= 0) {
                        leftEdgeEffect.onAbsorb((int) scroller.getCurrVelocity());
                    } else if (x > range && oldX <= range) {
                        rightEdgeEffect.onAbsorb((int) scroller.getCurrVelocity());
                    }
                }
            }
            // awakenScrollBars returns true when it has scheduled its own redraw; otherwise
            // another frame is requested so the animation goes on.
            if (!awakenScrollBars()) {
                // Keep on drawing until the animation has finished.
                postInvalidateOnAnimation();
            }
        }
    }

    /**
     * The glows are painted over the content after the normal draw. Checking only the left one is
     * enough because setOverScrollMode creates and drops the two as a pair.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (leftEdgeEffect != null) {
            final int scrollX = getScrollX();
            if (!leftEdgeEffect.isFinished()) {
                final int restoreCount = canvas.save();
                final int height = getHeight() - getPaddingTop() - getPaddingBottom();

                // An EdgeEffect draws along the top of its bounds, so a 270 degree rotation turns
                // it to run down the left side over the padded height.
                canvas.rotate(270);
                canvas.translate(-height + getPaddingTop(),
                        Math.min(0, scrollX));
                leftEdgeEffect.setSize(height, getWidth());
                // draw returns true while the glow is still animating, so another frame is posted.
                if (leftEdgeEffect.draw(canvas)) {
                    postInvalidateOnAnimation();
                }
                canvas.restoreToCount(restoreCount);
            }
            if (!rightEdgeEffect.isFinished()) {
                final int restoreCount = canvas.save();
                final int width = getWidth();
                final int height = getHeight() - getPaddingTop() - getPaddingBottom();

                // The right glow is rotated the other way and moved by scrollRange, so it sits at
                // the far end of the content.
                canvas.rotate(90);
                canvas.translate(-getPaddingTop(), -scrollRange);
                rightEdgeEffect.setSize(height, width);
                if (rightEdgeEffect.draw(canvas)) {
                    postInvalidateOnAnimation();
                }
                canvas.restoreToCount(restoreCount);
            }
        }
    }

    /**
     * The fade builds up over the first fading-edge length of scroll. Example: with a length of
     * 100 px and scrollX 40 the strength is 0.4; from 100 on it is full.
     */
    @Override
    protected float getLeftFadingEdgeStrength() {
        if (getChildCount() == 0) {
            return 0.0f;
        }

        final int length = getHorizontalFadingEdgeLength();
        if (getScrollX() < length) {
            return getScrollX() / (float) length;
        }

        return 1.0f;
    }

    /**
     * span shrinks as scrollX grows, and the fade weakens once span drops below the fading-edge
     * length. Example: getRight 1080, width 1080, scrollRange 2000 and scrollX 0 give bottomEdge
     * -920 and span 2000, so the strength is full.
     */
    @Override
    protected float getRightFadingEdgeStrength() {
        if (getChildCount() == 0) {
            return 0.0f;
        }

        final int length = getHorizontalFadingEdgeLength();
        final int bottomEdge = getWidth() - scrollRange;
        final int span = getRight() - getScrollX() - bottomEdge;
        if (span < length) {
            return span / (float) length;
        }

        return 1.0f;
    }


    /**
     * Returns true only once a drag has started, so taps still reach the children. UP, CANCEL and
     * MOVE are compared against the raw action, while the switch masks out the pointer index for
     * the multi-touch actions.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        // Always take care of the touch gesture being complete.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // Release the drag.
            isDragging = false;
            activePointerId = INVALID_POINTER;
            // On release, the content springs back between 0 and scrollRange minus the width if it
            // was left overscrolled.
            if (scroller.springBack(getScrollX(), getScrollY(), 0, scrollRange - getWidth(), 0, 0)) {
                postInvalidateOnAnimation();
            }
            return false;
        }

        // Nothing more to do here if we have decided whether or not we
        // are dragging.
        if (action == MotionEvent.ACTION_MOVE && isDragging) {
            return true;
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                /*
                 * isDragging == false, otherwise the shortcut would have caught it. Check whether the active pointer has
                 * moved to a new location, decide whether it constitutes a drag then begin scrolling if needed.
                 */
                final int activePointerId = this.activePointerId;
                if (activePointerId == INVALID_POINTER) {
                    // If we don't have a valid id, the touch down wasn't on
                    // this view.
                    break;
                }

                final int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    Log.e("GCL", "Invalid pointerId=" + activePointerId + " in onInterceptTouchEvent");
                    break;
                }

                final int x = (int) event.getX(pointerIndex);

                final int xDiff = (int) Math.abs(x - lastTouchX);
                // Example: with a touch slop of 16 px, a move of 20 px from the down point starts
                // the drag, and the parent is then told not to take the gesture.
                if (xDiff > touchSlop) {
                    isDragging = true;
                    lastTouchX = x;
                    ensureVelocityTracker();
                    velocityTracker.addMovement(event);

                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            }

            // A down that lands during a running fling counts as a drag at once, so the touch
            // catches the moving content.
            case MotionEvent.ACTION_DOWN: {
                /*
                 * Remember location of down touch. ACTION_DOWN always refers to pointer index 0.
                 */
                lastTouchX = (int) event.getX();
                activePointerId = event.getPointerId(0);
                resetVelocityTracker();
                velocityTracker.addMovement(event);

                /*
                 * If being flinged and user touches the screen, initiate drag; otherwise don't. mScroller.isFinished should be false
                 * when being flinged.
                 */
                isDragging = !scroller.isFinished();
                break;
            }

            // A newly placed finger becomes the active pointer, and deltas are measured from its
            // x.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = event.getActionIndex();
                lastTouchX = (int) event.getX(index);
                activePointerId = event.getPointerId(index);
                break;
            }

            // onPointerUp may switch the active pointer, so lastTouchX is read again from
            // whichever pointer is active now, keeping the next delta from jumping.
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                final int index = event.findPointerIndex(activePointerId);
                lastTouchX = (int) event.getX(index);
                break;
        }

        /*
         * The only time we want to intercept motion events is if we are in the drag mode.
         */
        return isDragging;
    }

    /**
     * The range depends on where the children end, so it is recomputed after every layout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateScrollRange();
    }

    /**
     * Before the first layout, scrollRange is seeded with the measured width so that scrollTo has
     * a sane upper bound.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (scrollRange == 0) {
            scrollRange = getMeasuredWidth();
        }
    }

    /**
     * During a fling the position goes through the clamping scrollTo, and the content springs back
     * if the overshoot was clamped. During a drag, View's own scrollTo is used instead; it skips
     * this class's clamp, so the content can be pulled past its ends by up to overscrollDistance.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (!scroller.isFinished()) {
            scrollTo(scrollX, scrollY);
            if (clampedX) {
                scroller.springBack(getScrollX(), getScrollY(), 0, scrollRange - getWidth(), 0, 0);
            }
        } else {
            super.scrollTo(scrollX, scrollY);
        }

        awakenScrollBars();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, l, oldl);
        }
    }

    /**
     * The lifting pointer's index is taken from the action's index bits. If it was the active
     * finger, another of the first two pointers takes over: index 0 hands over to index 1, and any
     * other index to index 0. The velocity samples are cleared because they belong to the old
     * finger.
     */
    private void onPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);

        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchX = (int) ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /**
     * Each event is added to the velocity tracker before it is handled, and true is always
     * returned, so the view keeps receiving the whole gesture once it has taken the down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ensureVelocityTracker();
        velocityTracker.addMovement(event);

        final int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            // Touching during a fling stops the fling and starts a drag immediately.
            case MotionEvent.ACTION_DOWN: {
                /*
                 * If being flinged and user touches, stop the fling. isFinished will be false if being flinged.
                 */
                if ((isDragging = !scroller.isFinished())) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }

                // Remember where the motion event started
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchX = (int) event.getX();
                activePointerId = event.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;

            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = event.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    Log.e("GCL", "Invalid pointerId=" + activePointerId + " in onTouchEvent");
                    break;
                }

                // deltaX is lastTouchX minus x, so moving the finger left gives a positive delta
                // and scrolls toward larger offsets.
                final int x = (int) event.getX(activePointerIndex);
                int deltaX = lastTouchX - x;
                if (!isDragging && Math.abs(deltaX) > touchSlop) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    isDragging = true;
                    // When the drag starts, the slop is taken off the delta so the content does
                    // not jump: with a slop of 16 and a 30 px move, it scrolls 14 px.
                    if (deltaX > 0) {
                        deltaX -= touchSlop;
                    } else {
                        deltaX += touchSlop;
                    }
                }
                if (isDragging) {
                    // Scroll to follow the motion event
                    lastTouchX = x;

                    final int oldX = getScrollX();
                    final int oldY = getScrollY();
                    // Largest normal offset; overScrollBy may go past it, and below 0, by up to
                    // overscrollDistance.
                    final int range = scrollRange - getWidth();
                    final int overscrollMode = getOverScrollMode();
                    final boolean canOverscroll = overscrollMode == OVER_SCROLL_ALWAYS
                            || overscrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS && range > 0;

                    // Calling overScrollBy will call onOverScrolled, which
                    // calls onScrollChanged if applicable.
                    if (overScrollBy(deltaX, 0, getScrollX(), 0, range, 0,
                            overscrollDistance,
                            0, true)) {
                        // Break our velocity if we hit a scroll barrier.
                        velocityTracker.clear();
                    }

                    // The glow is pulled according to where the finger would have taken the
                    // content, not the clamped position, and the opposite glow is released so only
                    // one side shines. The vertical position of the finger sets where along the
                    // edge the glow bulges, mirrored on the left because that canvas is rotated
                    // the other way.
                    if (canOverscroll) {
                        final int pulledToX = oldX + deltaX;
                        if (pulledToX < 0) {
                            pullEdgeEffect(leftEdgeEffect, deltaX / (float) getWidth(),
                                    1f - event.getY(activePointerIndex) / getHeight());
                            if (!rightEdgeEffect.isFinished()) {
                                rightEdgeEffect.onRelease();
                            }
                        } else if (pulledToX > range) {
                            pullEdgeEffect(rightEdgeEffect, deltaX / (float) getWidth(),
                                    event.getY(activePointerIndex) / getHeight());
                            if (!leftEdgeEffect.isFinished()) {
                                leftEdgeEffect.onRelease();
                            }
                        }
                        if (leftEdgeEffect != null && (!leftEdgeEffect.isFinished() || !rightEdgeEffect.isFinished())) {
                            postInvalidateOnAnimation();
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity is measured in pixels per second and capped at the maximum fling
                    // velocity. The fling gets the negated value because content moves opposite to
                    // the finger; below the minimum fling velocity the content only springs back.
                    velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                    int initialVelocity = (int) velocityTracker.getXVelocity(activePointerId);

                    if ((Math.abs(initialVelocity) > minimumFlingVelocity)) {
                        fling(-initialVelocity);
                    } else {
                        if (scroller.springBack(getScrollX(), getScrollY(), 0, scrollRange - getWidth(), 0, 0)) {
                            postInvalidateOnAnimation();
                        }
                    }

                    activePointerId = INVALID_POINTER;
                    isDragging = false;
                    recycleVelocityTracker();

                    if (leftEdgeEffect != null) {
                        leftEdgeEffect.onRelease();
                        rightEdgeEffect.onRelease();
                    }
                }
                break;

            // A cancelled drag springs back into range without flinging, then resets the same
            // state as a release.
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    if (scroller.springBack(getScrollX(), getScrollY(), 0, scrollRange - getWidth(), 0, 0)) {
                        postInvalidateOnAnimation();
                    }
                    activePointerId = INVALID_POINTER;
                    isDragging = false;
                    recycleVelocityTracker();

                    if (leftEdgeEffect != null) {
                        leftEdgeEffect.onRelease();
                        rightEdgeEffect.onRelease();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Before Lollipop only the pull distance can be given, so the finger position is dropped
     * there.
     */
    private void pullEdgeEffect(EdgeEffect effect, float deltaDistance, float displacement) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            effect.onPull(deltaDistance, displacement);
        } else {
            effect.onPull(deltaDistance);
        }
    }

    /**
     * A child claiming the gesture means this view will not scroll it, so the velocity samples are
     * released.
     */
    @Override public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (disallowIntercept) {
            recycleVelocityTracker();
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Example: scrollRange 2000 and width 1080 limit x to 0 through 920, and y is limited to 0
     * through the height. Nothing is done when the clamped position equals the current one.
     */
    @Override public void scrollTo(int x, int y) {
        int clampedX = MathUtils.clamp(x, 0, scrollRange - getWidth());
        int clampedY = MathUtils.clamp(y, 0, getHeight());
        if (clampedX != getScrollX() || clampedY != getScrollY()) {
            super.scrollTo(clampedX, clampedY);
        }
    }

    /**
     * The glows are created as a pair for any mode other than NEVER and dropped for NEVER. Code
     * that uses them either checks leftEdgeEffect for null or runs only when the mode allows
     * overscroll.
     */
    @Override public void setOverScrollMode(int overScrollMode) {
        if (overScrollMode != OVER_SCROLL_NEVER) {
            if (leftEdgeEffect == null) {
                Context context = getContext();
                leftEdgeEffect = new EdgeEffect(context);
                rightEdgeEffect = new EdgeEffect(context);
            }
        } else {
            leftEdgeEffect = null;
            rightEdgeEffect = null;
        }
        super.setOverScrollMode(overScrollMode);
    }
}
