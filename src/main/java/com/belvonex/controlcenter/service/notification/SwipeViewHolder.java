/*
 * Gives notification cards a horizontal swipe: dragging left reveals open and close buttons behind
 * the card, and dragging right opens the card when it has a content action. A held press fires a
 * long click. onTouch routes down, move and up or cancel events to onSwipeStart, onSwipeMove and
 * onSwipeEnd, which share the down position, velocity tracker, swiping flag and cached widths. The
 * buttons layout is inflated on first touch and placed just right of the content, at content
 * offset plus content width. bind and bindWithPayload refresh the flags that decide button styling
 * and whether right swipes open.
 */
package com.belvonex.controlcenter.service.notification;

import com.tenstudio.launcher.R;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.views.LinearLayoutExt;

import dev.tools.log.Logger;
import android.support.v4.content.ContextCompat;

public abstract class SwipeViewHolder<T extends NotificationCard> extends BaseViewHolder<T>
        implements View.OnTouchListener, View.OnClickListener, LinearLayoutExt.OnLayoutConfigurationChangedListener, View.OnLongClickListener {

    private VelocityTracker velocityTracker;
    /**
     * A value of -1 means no gesture is in progress; onSwipeEnd resets both coordinates to it.
     */
    private float downX = -1;
    private float startTranslationX = 0;
    private float downY = -1;
    /**
     * Index 0 shows the pressed state and index 1 performs the long click; both are created
     * together on first use.
     */
    private final Runnable[] longClickRunnables = new Runnable[2];
    /**
     * Pixel distance a finger must move before a move counts as a horizontal swipe or, vertically,
     * ends the gesture.
     */
    private final float swipeThreshold;
    private boolean swiping = false;
    boolean hasContentAction = false;
    boolean dismissable = true;
    /**
     * Cached widths including margins, where 0 means not yet measured; setting them to 0 forces a
     * re-measure.
     */
    int contentWidth = 0;
    int buttonsWidth = 0;
    final ViewGroup contentView;
    LinearLayoutExt buttonsLayout;

    SwipeViewHolder(NotificationsAdapter adapter, View itemView) {
        super(adapter, itemView);
        contentView = itemView.findViewById(R.id.layVHNotificationContent);

        swipeThreshold = getContext().getResources().getDimensionPixelSize(R.dimen.notification_swipe_threshold);

        if (adapter != null) {
            itemView.setOnLongClickListener(this);
            itemView.setOnTouchListener(this);
        }
    }

    private boolean onSwipeStart(MotionEvent motionEvent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Places the ripple hotspot at the finger, corrected by the current offset so a partly
            // swiped card ripples under the touch.
            contentView.drawableHotspotChanged(motionEvent.getX() - contentView.getTranslationX(), motionEvent.getY());
        }

        scheduleLongClick();

        // The buttons are inflated into the row only on first touch, with this holder as click
        // listener for each child; later touches just make the layout visible again.
        if (buttonsLayout == null) {
            buttonsLayout = createButtonsLayout();
            ((ViewGroup) itemView).addView(buttonsLayout);
            for (int i = 0; i < buttonsLayout.getChildCount(); i++) {
                buttonsLayout.getChildAt(i).setOnClickListener(this);
            }
            buttonsLayout.setOnConfigChangeListener(this);
        } else {
            buttonsLayout.setVisibility(View.VISIBLE);
        }
        styleButtons();

        // Widths are re-measured on each touch so size changes since the last gesture are picked
        // up.
        contentWidth = 0;
        buttonsWidth = 0;
        buttonsLayout.setTranslationX(getContentWidth() + contentView.getTranslationX());

        // The drag is applied relative to the offset at touch-down, so grabbing an open card
        // continues from where it sits.
        startTranslationX = contentView.getTranslationX();
        downX = motionEvent.getX();
        downY = motionEvent.getY();
        velocityTracker = VelocityTracker.obtain();
        return true;
    }

    private void scheduleLongClick() {
        if (!itemView.isLongClickable()) {
            return;
        }
        if (longClickRunnables[0] == null) {
            longClickRunnables[0] = new ShowPressedRunnable();
            longClickRunnables[1] = new PerformLongClickRunnable();
        }
        // The pressed state shows after 200 ms and the long click fires after 1000 ms, unless
        // cancelLongClick runs first when a swipe starts or the touch ends.
        itemView.postDelayed(longClickRunnables[0], 200);
        itemView.postDelayed(longClickRunnables[1], 1000);
    }

    private void cancelLongClick() {
        if (longClickRunnables[0] == null) {
            return;
        }
        itemView.removeCallbacks(longClickRunnables[0]);
        itemView.removeCallbacks(longClickRunnables[1]);
        contentView.setPressed(false);
    }

    private int getButtonsWidth() {
        if (buttonsWidth == 0) {
            buttonsWidth = measureWidthWithMargins(buttonsLayout);
        }
        return buttonsWidth;
    }

    private int getContentWidth() {
        if (contentWidth == 0) {
            contentWidth = measureWidthWithMargins(contentView);
        }
        return contentWidth;
    }

    @Override
    void onViewRecycled() {
        // A recycled row is snapped closed and its long-click timers are removed, so the next card
        // starts flat.
        animateClose(false);
        cancelLongClick();
    }

    LinearLayoutExt createButtonsLayout() {
        return (LinearLayoutExt) LayoutInflater.from(getContext())
                .inflate(LayoutIds.vh_notification_swipe_buttons, (ViewGroup) itemView, false);
    }

    /**
     * Non-dismissable cards hide the close button and give the open button the full background
     * instead of the left one. The padding is saved and reapplied because setting a background can
     * replace it.
     */
    void styleButtons() {
        if (buttonsLayout != null) {
            View leftButton = buttonsLayout.findViewById(R.id.btnVHSwipeOpen);
            int paddingLeft = leftButton.getPaddingLeft();
            int paddingTop = leftButton.getPaddingTop();
            int paddingRight = leftButton.getPaddingRight();
            int paddingBottom = leftButton.getPaddingBottom();
            if (dismissable) {
                buttonsLayout.findViewById(R.id.btnVHSwipeClose).setVisibility(View.VISIBLE);
                leftButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.notificationios10_left));
                leftButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            } else {
                buttonsLayout.findViewById(R.id.btnVHSwipeClose).setVisibility(View.GONE);
                leftButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.notificationios10_background));
                leftButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }
    }

    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.btnVHSwipeClose) {
            Logger.log();
            adapter.closeNotification(getAdapterPosition());
        } else if (id == R.id.btnVHSwipeOpen) {
            Logger.log();
            adapter.onNotificationClicked(this);
        }
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                return onSwipeMove(motionEvent);
            case MotionEvent.ACTION_DOWN:
                return onSwipeStart(motionEvent);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return onSwipeEnd(motionEvent);
            default:
                return false;
        }
    }

    private void bindSwipe(T content) {
        setupSwipeState(content);
        styleButtons();
    }

    @Override
    void bind(T content) {
        bindSwipe(content);
    }

    private boolean onSwipeMove(MotionEvent motionEvent) {
        adapter.redraw();
        // Until swiping is true, a move only classifies the gesture. Below the threshold
        // horizontally, a vertical move of at least the threshold ends it and returns false so the
        // list can scroll; a horizontal move of at least the threshold starts the swipe.
        if (!swiping || downX <= -1 || downY <= -1) {
            if (Math.abs(downX - motionEvent.getX()) < swipeThreshold) {
                if (Math.abs(downY - motionEvent.getY()) >= swipeThreshold) {
                    onSwipeEnd(motionEvent);
                    return false;
                }
                return true;
            }

            swiping = true;
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            // From here on the parent list may not take over the gesture, and any pending long
            // click is dropped.
            itemView.getParent().requestDisallowInterceptTouchEvent(true);
            cancelLongClick();
            return true;
        }
        velocityTracker.addMovement(motionEvent);
        // The offset is the start offset plus finger travel, then dampened; the buttons follow at
        // the content's right edge.
        float requestedValue = dampenOffset(startTranslationX + motionEvent.getX() - downX);
        contentView.setTranslationX(requestedValue);
        buttonsLayout.setTranslationX(requestedValue + getContentWidth());
        return true;
    }

    private float dampenOffset(float offset) {
        // A right swipe without a content action moves only sqrt(offset)*3, so 100 px of travel
        // gives 30 px. Otherwise the offset passes unchanged down to minus the buttons width, and
        // any excess is dampened the same way: with 200 px of buttons, -300 gives -200 -
        // sqrt(100)*3 = -230.
        double min = (hasContentAction || offset <= 0.0f) ? !(offset < ((float) (-getButtonsWidth()))) ? offset : ((double) (-getButtonsWidth())) - (Math.sqrt(Math.abs(offset + getButtonsWidth())) * 3.0d) : Math.sqrt(offset) * 3.0d;
        return (float) min;
    }

    private boolean onSwipeEnd(MotionEvent motionEvent) {
        Runnable swipeSettleRunnable;
        BaseInterpolator interpolator;
        adapter.redraw();
        cancelLongClick();
        if (swiping) {
            OvershootInterpolator overshootInterpolator;
            if (contentView.getTranslationX() != 0.0f) {
                float targetX = 0.0f;
                int duration = 1000;
                overshootInterpolator = new OvershootInterpolator();
                // The velocity in px per second, capped at a third of the content width, is added
                // to the content offset (buttons offset minus content width) to project where the
                // fling lands.
                velocityTracker.computeCurrentVelocity(1000, getContentWidth() / 3);
                float translationX = buttonsLayout.getTranslationX() - getContentWidth() + velocityTracker.getXVelocity();
                // A projection past half the buttons width to the left settles the card open and
                // marks this holder expanded in the adapter. With 200 px buttons, -120 opens and
                // -80 springs back.
                if (translationX < (-getButtonsWidth()) / 2) {
                    targetX = -getButtonsWidth();
                    adapter.setExpanded(this);
                    swipeSettleRunnable = null;
                    interpolator = overshootInterpolator;
                } else {
                    // A projection past half the content width to the right slides a card with a
                    // content action fully off and then reports a click; any other case springs
                    // back to 0.
                    if (hasContentAction && translationX > getContentWidth() / 2) {
                        targetX = getContentWidth();
                        interpolator = new DecelerateInterpolator();
                        duration = 150;
                        swipeSettleRunnable = new SwipeSettleRunnable(this);
                    } else {
                        swipeSettleRunnable = null;
                        duration = 1000;
                        interpolator = overshootInterpolator;
                    }
                }
                // Duration is 0.75 ms per pixel left to travel, at least 350 ms, capped by the
                // chosen limit. Moving 200 px back to 0 takes max(350, 150) = 350 ms, while the
                // 150 ms cap always wins for the opening slide.
                duration = Math.min(duration, (int) Math.max(350.0f, Math.abs(contentView.getTranslationX() - targetX) * 0.75f));
                // Only the content animation carries the end action and per-frame redraw; the
                // buttons follow with the same interpolator and duration.
                contentView.animate().translationX(targetX).setInterpolator(interpolator).withEndAction(swipeSettleRunnable).setUpdateListener(new SwipeAnimatorUpdateListener(this)).setDuration(duration);
                buttonsLayout.animate().translationX(targetX + getContentWidth()).setInterpolator(interpolator).setDuration(duration);
            }
        }
        // Gesture state is reset even when no swipe happened, and the velocity tracker is
        // recycled.
        downX = -1.0f;
        downY = -1.0f;
        swiping = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        return true;
    }


    private int measureWidthWithMargins(View view) {
        // Both views' layout params must be FrameLayout params, or the cast throws.
        return view.getMeasuredWidth() + ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin + ((FrameLayout.LayoutParams) view.getLayoutParams()).rightMargin;
    }


    void setupSwipeState(T content) {
        hasContentAction = content.getNotification().contentIntent != null;
        // Cards shown in their public version can't be dismissed or long-clicked. Otherwise
        // ongoing notifications can't be dismissed, and a long click needs non-null actions.
        if (content.usesPublicVersion()) {
            dismissable = false;
            itemView.setLongClickable(false);
        } else {
            dismissable = !content.notification.isOngoing();
            itemView.setLongClickable(content.getActions() != null);
        }
    }

    @Override
    void onPrepareAnimated(T item, boolean freshlyCreated) {
        super.onPrepareAnimated(item, freshlyCreated);
    }

    @Override
    void bindWithPayload(T item, Bundle bundle) {
        bindSwipe(item);
    }

    @Override
    void onPrepare(T item) {
        super.onPrepare(item);
    }

    /**
     * Animates the viewholder closed.
     *
     * @param animate If true, this will smoothly animate it.
     */
    void animateClose(boolean animate) {
        // When animate is false, or the card is already at 0, animations are cancelled, the
        // buttons hidden and the content snapped to 0.
        if (!animate || contentView.getTranslationX() == 0) {
            contentView.animate().cancel();
            if (buttonsLayout != null) {
                buttonsLayout.animate().cancel();
                buttonsLayout.setVisibility(View.GONE);
            }
            contentView.setTranslationX(0);
        } else {
            // Uses the same timing rule as the swipe end: a card open at -300 px closes in
            // max(350, 225) = 350 ms.
            final int duration = (int) (Math.max(350, Math.abs(contentView.getTranslationX()) * 0.75f));
            final OvershootInterpolator interpolator = new OvershootInterpolator();
            contentView.animate()
                    .withEndAction(null)
                    .translationX(0)
                    .setDuration(duration)
                    .setInterpolator(interpolator);

            if (buttonsLayout != null) {
                // The buttons slide to the row's full width, moving them out of view without
                // hiding them.
                buttonsLayout.animate()
                        .translationX(itemView.getWidth())
                        .setInterpolator(interpolator)
                        .setDuration(duration);
            }
        }
    }

    @Override
    public void onLayoutConfigChanged(Configuration newConfig) {
        // Re-measure the widths and close the buttons once the new layout has been applied.
        buttonsLayout.post(new SwipeResetRunnable(this));
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    private class ShowPressedRunnable implements Runnable {
        public void run() {
            contentView.setPressed(true);
        }
    }

    private class PerformLongClickRunnable implements Runnable {
        public void run() {
            contentView.setPressed(false);
            itemView.performLongClick();
            // The gesture is ended with a null event, which onSwipeEnd never reads.
            onSwipeEnd(null);
        }
    }

}
