package com.belvonex.controlcenter.service;

import com.caldano.pagersnappyrecyclerview.util.BlurHelper;

import com.tenstudio.launcher.R;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import android.support.v4.content.LocalBroadcastManager;

import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.service.pages.PageAdapter;
import com.belvonex.controlcenter.service.tiles.ClockTile;
import com.belvonex.controlcenter.views.ClippedImageView;
import com.belvonex.controlcenter.views.FloatingViewPagerListener;
import com.belvonex.controlcenter.views.TouchInterceptor;

/**
 * Notification shade functionality which is drawn as a system overlay above other apps.
 */
@SuppressLint("ViewConstructor")
public class NotificationView extends SlideOutContentBase<OverlayController>
        implements SlideOutService.OnDestroyListener  {

    private final TouchInterceptor touchHelper;
    private ViewPager pager;
    private PageAdapter pagerAdapter;
    private ClippedImageView wallpaperView;
    private BroadcastReceiver premiumReceiver;
    private ClockTile clockPanel;

    /** The content slide animated view **/
    private final View contentView;

    /**
     * Pager listener which moves the floating clock view
     */
    public FloatingViewPagerListener swipeController;
    private View clockRoot;

    /**
     * Creates overlay content with it's content view and swipe gesture controller
     * @param dragHandle drag handle view
     * @param parentOverlay parent controller
     */
    public NotificationView(DragHandleView dragHandle, OverlayController parentOverlay) {
        super(dragHandle, parentOverlay);

        // Create the view and reference root view which gets slide-moved
        inflate(getContext(), LayoutIds.noti_content, this);
        // Only this inner view slides. The overlay root keeps its full screen layout.
        this.contentView = findViewById(R.id.content);

        // Translate view so it starts hidden above the screen
        this.contentView.setTranslationY(-dragHandle.getDisplayHeight());

        // Add itself as an overlay to the controller
        parentOverlay.applyFullScreenLayout(this, false);

        // Get notified when the service is destroyed
        parentOverlay.getContext().addOnDestroyListener(this);

        // Clock setup must run before the pager. setupPager registers swipeController, which
        // setupClock creates, so swapping them would register a null listener.
        setupClock();
        setupPager();
        setupWallpaper();

        this.touchHelper = new TouchInterceptor.Vertical(this, 1.2F);
    }

    private void setupClock() {
        this.clockRoot = findViewById(R.id.v_root_clock);
        this.clockPanel = new ClockTile(this, this.clockRoot);
        this.swipeController = new FloatingViewPagerListener(this.clockRoot);
        this.swipeController.setFloatingListener(this.clockPanel);
        this.swipeController.setGravity(Gravity.TOP);
        this.swipeController.setPositionResolver(FloatingViewPagerListener.forParent(this, 5));
    }

    private void setupPager() {
        this.pager = this.findViewById(R.id.v_root_viewPager);
        this.pagerAdapter = new PageAdapter(this);
        this.pager.setAdapter(this.pagerAdapter);
        // Starts on page 1, the same page onContentShow scrolls the floating clock to.
        this.pager.setCurrentItem(1);
        this.pager.addOnPageChangeListener(this.pagerAdapter.getCenterPage());
        this.pager.addOnPageChangeListener(this.swipeController);
    }

    private void setupWallpaper() {
        this.wallpaperView = new ClippedImageView(this.getContext(), R.style.Wallpaper);
        this.wallpaperView.setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        // Index 0 puts the wallpaper beneath the inflated content, so it draws behind it.
        addView(this.wallpaperView, 0);
    }

    private void loadWallpaperBlur() {
        Drawable systemWall = WallpaperManager
                .getInstance(this.getContext())
                .getDrawable();
        // A live or missing wallpaper gives no bitmap to blur: the view stays empty
        if (!(systemWall instanceof BitmapDrawable)) {
            return;
        }
        // The blur is rebuilt on every attach and dropped again in onDetachedFromWindow.
        BitmapDrawable stackBlurDrawable = new BitmapDrawable(getResources(),
                BlurHelper.blur(((BitmapDrawable) systemWall).getBitmap(), 8, 20, this.getContext()));
        this.wallpaperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.wallpaperView.setImageDrawable(stackBlurDrawable);
    }

    /**
     * Force pager to reload adapter on user premium functionality activation
     */
    final void onPremiumActivated() {
        this.pagerAdapter.refreshPages();
    }

    private void unregisterPremiumReceiver() {
        // The null check lets hide, detach and service destroy all call this without a second
        // unregister.
        if (this.premiumReceiver != null) {
            LocalBroadcastManager
                    .getInstance(this.getContext())
                    .unregisterReceiver(this.premiumReceiver);
            this.premiumReceiver = null;
        }
    }

    @Override
    public void onContentHide() {
        this.pagerAdapter.onContentHide();
        this.clockPanel.onHidden();
        this.unregisterPremiumReceiver();
    }

    @Override // SlideOutService$OnDestroyListener
    public void onServiceDestroyed() {
        this.clockPanel.onServiceDestroyed();
        this.unregisterPremiumReceiver();
    }

    @Override
    public void detachCleanup() {
        super.detachCleanup();
        this.clockPanel.onDestroy();
        // Removes the listener added in the constructor, so a destroyed service no longer calls
        // back into a detached view.
        this.model.getContext().removeOnDestroyListener(this);
        this.unregisterPremiumReceiver();
    }

    /**
     * Slides content view out of sight
     */
    public void close() {
        collapse(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The analytics event is sent each time the view attaches to a window, not each time the
        // content is shown.
        final com.crashlytics.android.answers.Answers instance = com.crashlytics.android.answers.Answers.getInstance();
        final com.crashlytics.android.answers.ContentViewEvent crashEvent = new com.crashlytics.android.answers.ContentViewEvent();
        crashEvent.putContentName("Notification View");
        crashEvent.putContentType("Open");
        instance.logContentView(crashEvent);

        this.loadWallpaperBlur();
        this.clockPanel.onAttachedToWindow();
    }

    @Override
    protected void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Keeps the floating clock aligned with the page the pager kept across the configuration
        // change.
        this.swipeController.scrollToPage(this.pager.getCurrentItem());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the blurred bitmap while detached. onAttachedToWindow builds it again.
        this.wallpaperView.setImageDrawable((Drawable) null);
        this.clockPanel.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            default: {
                // Moves and other actions go straight to the interceptor.
                return this.touchHelper.interceptTouchEvent(motionEvent);
            }
            // A down in the top 85% of the view is never intercepted, so children receive it. For
            // example, with a height of 2000 only downs at y >= 1700 can start a drag. Both paths
            // reset the tracker first.
            case MotionEvent.ACTION_DOWN: {
                // Do not intercept touches that start above the bottom part of the view
                if (motionEvent.getY() < this.getHeight() * 0.85f) {
                    this.touchHelper.reset();
                    return false;
                }
                this.touchHelper.reset();
                break;
            }
            // Up and cancel reset the tracker and still pass the event on to it.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                this.touchHelper.reset();
            }
        }
        return this.touchHelper.interceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        // Touches are consumed only once the interceptor is dragging, and then the host handles
        // them. On up or cancel the tracker is reset before forwarding, so the next gesture starts
        // clean.
        if (this.touchHelper.isDragging()) {
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    this.touchHelper.reset();
                    break;
                }
            }
            return this.host.onTouch(this, motionEvent);
        }
        return false;
    }

    @Override
    void onSlideProgress(final int dragHeight, final float progress) {
        super.onSlideProgress(dragHeight, progress);
        // wallpaperView is assigned only at the end of the constructor, so this guard covers any
        // progress reported before setupWallpaper runs.
        if (this.wallpaperView != null) {
            // The clip follows the drag. For example, a display height of 2000 and a dragHeight of
            // -1500 give a 500 px clip.
            this.wallpaperView.setClipHeight(this.host.getDisplayHeight() + dragHeight);
        }
    }

    @Override
    protected void translate(final int dx, final int dy) {
        // The content moves only vertically: dx is ignored and X translation is held at 0.
        this.contentView.setTranslationX(0.0f);
        this.contentView.setTranslationY((float) dy);
    }

    @Override
    public void onContentShow() {
        // Each show creates and registers a fresh receiver. Hide, detach and service destroy
        // unregister it.
        this.pagerAdapter.onContentShow();

        // Listen for broadcast about premium state activation to refresh pages
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SlideOutService.BROADCAST_ACTION_PREMIUM_ACTIVATED");
        intentFilter.addAction(
                "WidgetSettingsActivity.BROADCAST_WIDGETS_CHANGED");

        // Create receiver with hard reference to this instance of notification view
        premiumReceiver = new NotificationEventReceiver(this);

        // Snaps the clock to page 1, which matches the pager's initial page.
        swipeController.scrollToPage(1);

        clockPanel.onShown();

        // Register receiver for premium events
        LocalBroadcastManager
                .getInstance(this.getContext())
                .registerReceiver(this.premiumReceiver, intentFilter);
    }

    /**
     * Slides content view out of sight.
     * @param animated whether the slide is animated
     */
    public void collapse(final boolean animated) {
        // slideTo(true, ...) moves the content out of sight. close() is the animated form of this
        // call.
        this.host.slideTo(true, animated);
    }
}
