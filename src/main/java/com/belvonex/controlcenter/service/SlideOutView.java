/*
 * Concrete slide-out panel with a drag thumb, built on SlideOutViewBase. On first show it inflates
 * its layout and wires a SlidingPanelManager over the content; this view launches the intents that
 * manager selects. It also listens on the local broadcast manager for thumb visibility and gravity
 * changes until prepareForRemoval unregisters it. Show and hide scale the drag thumb in or out,
 * and in the animated case they tell the controller only when that animation ends, through
 * ShowContentRunnable and HideContentRunnable.
 */
package com.belvonex.controlcenter.service;

import com.tenstudio.launcher.R;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import com.crashlytics.android.Crashlytics;
import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.SlidingPanelManager;
import com.belvonex.controlcenter.settings.AppPreferences;

@SuppressLint({"ViewConstructor"})
public class SlideOutView extends SlideOutViewBase<SlideOutController, SlideOutContentView> implements SlidingPanelManager.PanelManagerListener {
    private View thumbView;
    private View dragThumb;
    private BroadcastReceiver thumbReceiver;
    // Visibility broadcasts re-read the preference with a transition. Gravity broadcasts call
    // refresh, which closes the panel and re-lays the window for the new gravity.
    private class ThumbBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if ("SlideOutService.BROADCAST_ACTION_THUMB_VISIBILITY".equals(intent.getAction())) {
                updateThumbVisibility(true);
            } else if ("SlideOutService.BROADCAST_ACTION_THUMB_GRAVITY".equals(intent.getAction())) {
                refresh();
            }
        }
    }

    public SlideOutView(SlideOutController slideOutController) {
        super(slideOutController, R.dimen.drag_handle_size_height);
    }

    private void updateThumbVisibility(boolean animated) {
        // beginDelayedTransition needs API 21, so older devices switch visibility without a
        // transition.
        if (animated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionManager.beginDelayedTransition(this);
        }
        thumbView.setVisibility(AppPreferences.isThumbVisible(getContext()) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void show(boolean animated) {
        // The base call builds the views on first show, so dragThumb is set before it is scaled
        // below.
        super.show(animated);
        if (animated) {
            dragThumb.setScaleX(0.0f);
            dragThumb.setScaleY(0.0f);
            // ViewPropertyAnimator starts on its own; the controller hears of the show only after
            // the overshoot ends.
            dragThumb.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new OvershootInterpolator()).withEndAction(new ShowContentRunnable(this));
            return;
        }
        setScaleX(1.0f);
        setScaleY(1.0f);
        this.model.onOverlayShown(this, false);
    }

    @Override
    protected View getDragThumb() {
        return this.dragThumb;
    }

    @Override
    protected SlideOutContentView createContent() {
        return new SlideOutContentView(this, this.model);
    }

    @Override
    int getViewsGravity() {
        // With top gravity the views sit in the top end corner, otherwise at bottom center;
        // applyLayoutParams turns this into the window's position.
        return AppPreferences.isGravityTop(getContext()) ? Gravity.TOP | Gravity.END : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    @Override
    void initViews() {
        inflate(getContext(), LayoutIds.view_overlay, this);
        this.dragThumb = findViewById(R.id.viewDragThumb);
        // The whole view is its own touch listener, so SlideOutViewBase.onTouch drives dragging.
        setOnTouchListener(this);
        this.thumbView = findViewById(R.id.viewThumb);
        updateThumbVisibility(false);
        // The manager gets the content, which already exists because the base show calls
        // createContent before initViews. It is not stored here; this view only acts as its
        // listener.
        SlidingPanelManager panelControlManager = new SlidingPanelManager(getContext(), getSlideOutContent());
        panelControlManager.setPanelManagerListener(this);
        this.thumbReceiver = new ThumbBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("SlideOutService.BROADCAST_ACTION_THUMB_VISIBILITY");
        intentFilter.addAction("SlideOutService.BROADCAST_ACTION_THUMB_GRAVITY");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.thumbReceiver, intentFilter);
    }

    @Override
    public void hide(boolean animated) {
        if (animated) {
            // Shrinks the thumb with an anticipate curve. HideContentRunnable then does the same
            // steps as the non-animated branch below, with the animated flag true.
            this.dragThumb.animate().scaleX(0.0f).scaleY(0.0f).setInterpolator(new AnticipateInterpolator()).withEndAction(new HideContentRunnable(this));
            return;
        }
        this.model.onViewHidden(this, false);
        getSlideOutContent().cleanupChildren();
        cancelAnimation();
    }

    @Override
    public void prepareForRemoval() {
        super.prepareForRemoval();
        if (this.thumbReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.thumbReceiver);
            this.thumbReceiver = null;
        }
    }

    @Override
    public void onIntentSelected(Intent intent) {
        if (intent != null) {
            // NEW_TASK lets the launch work when the view's context is not an Activity, and a
            // missing target is logged instead of crashing.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();
    }
}
