package com.belvonex.controlcenter.service;

import com.caldano.pagersnappyrecyclerview.util.BlurHelper;

import com.tenstudio.launcher.R;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.support.constraint.Placeholder;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.StringIds;
import com.belvonex.controlcenter.otherapps.AppEntry;
import com.belvonex.controlcenter.record.MediaPermissionHolder;
import com.belvonex.controlcenter.record.ScreenRecorder;
import com.belvonex.controlcenter.service.tiles.BrightnessController;
import com.belvonex.controlcenter.service.tiles.ConnectivityController;
import com.belvonex.controlcenter.service.tiles.MusicTile;
import com.belvonex.controlcenter.service.tiles.RecordingTile;
import com.belvonex.controlcenter.service.tiles.TileGroup;
import com.belvonex.controlcenter.service.tiles.VolumeTile;
import com.belvonex.controlcenter.settings.AppPreferences;
import com.belvonex.controlcenter.settings.PermissionUtils;
import com.belvonex.controlcenter.settings.ValueSmoother;
import com.belvonex.controlcenter.settings.ViewLayoutUtils;
import com.belvonex.controlcenter.views.ControlCenterAppIcon;
import com.belvonex.controlcenter.views.DragOutThumb;
import com.belvonex.controlcenter.views.NativeAdViewFb;
import com.belvonex.controlcenter.views.RotationAwareImageView;
import com.belvonex.controlcenter.views.ScrollableConstraintLayout;
import com.belvonex.controlcenter.views.TouchInterceptor;
import com.belvonex.controlcenter.views.WallpaperBackgroundLayout;
import com.belvonex.controlcenter.views.constraint.XmlConstraintSet;

import java.util.List;

/**
 * Control panel content. It holds the premium or free layout, per-orientation constraint caches,
 * the blurred wallpaper backdrop and the tiles, whose lifecycle is forwarded through
 * lifecycleHelper.
 */
@SuppressLint("ViewConstructor")
public class SlideOutContentView extends SlideOutContentBase<SlideOutController> implements
        View.OnClickListener,
        WallpaperBackgroundLayout.ControlViewListener,
        NativeAdViewFb.NativeAdListener,
        MediaPermissionHolder.ScreenRecordingPermissionGrantedListener,
        ScreenRecorder.ScreenshotTakenListener,
        SlideOutService.OnDestroyListener {


    NativeAdViewFb nativeAdView;
    DragOutThumb dragThumb;
    View dragView;
    private final ScrollableConstraintLayout scrollLayout;
    private SlidingPanelActionListener actionListener;
    private SlidingPanelAppsListener appsListener;
    private RelativeLayout expandableLayout;
    private ControlCenterAppIcon rotateIcon;
    private ControlCenterAppIcon disturbIcon;
    private TextView settingsButton;
    private ControlCenterAppIcon flashlightIcon;
    private ControlCenterAppIcon stopwatchIcon;
    private ControlCenterAppIcon calculatorIcon;
    private ControlCenterAppIcon cameraIcon;
    private ControlCenterAppIcon calendarIcon;
    private ControlCenterAppIcon settingsIcon;
    private ControlCenterAppIcon navigationIcon;
    private ControlCenterAppIcon alarmIcon;
    private ImageView[] premiumButtons;
    private Placeholder[] premiumPlaceholders;
    private View[] premiumSpaces;
    private int lastOrientation;
    private XmlConstraintSet[] orientationLayouts;
    private int layoutRes;
    private boolean adReady = false;
    private boolean adAnimationShown = false;
    private final ValueSmoother wallpaperBlur = new ValueSmoother();
    private BroadcastReceiver broadcastReceiver = new AppsEventReceiver(this);
    private final TouchInterceptor dragHelper = new TouchInterceptor.Vertical(this, 2f);
    private final TileGroup lifecycleHelper = new TileGroup<>();
    private ImageView wallpaperView;
    private ScreenRecorder screenRecorder;
    private WallpaperBackgroundLayout controlView;


    private VolumeTile volumeListener;


    public SlideOutContentView(SlideOutView overlay, SlideOutController presenter) {
        super(overlay, presenter);
        // Must come before inflating. bindViews reaches initPremiumViews, which hands
        // screenRecorder to the RecordingTile.
        initScreenRecorder();
        if (AppPreferences.isPremiumUser(getContext()))
            layoutRes = LayoutIds.root_content_premium;
        else
            layoutRes = LayoutIds.root_content_free;
        inflate(getContext(), layoutRes, this);
        scrollLayout = findViewById(R.id.layContentContainer);
        dragThumb = findViewById(R.id.viewDragThumb);
        dragThumb.setAlpha(0f);
        dragView = findViewById(R.id.viewContentDragView);
        // Starts one display height down, fully off-screen, until slide progress moves it in.
        scrollLayout.setTranslationY(overlay.getDisplayHeight());
        expandableLayout = findViewById(R.id.expandableLayout);
        bindViews();
        initWallpaperView();
        setFocusable(true);
        setClipChildren(false);
        presenter.applyFullScreenLayout(this, false);
        ((WindowManager.LayoutParams) getLayoutParams()).flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dragView.setOnTouchListener(overlay);
        lastOrientation = getContext().getResources().getConfiguration().orientation;
        LinearLayout layout = new KeyLoggingLayout(this, getContext());
        scrollLayout.setOnScrollListener(new ScrollTranslationListener(this));
        layout.setFocusable(true);
        addView(layout);
        registerReceiver();
        // Service destruction runs detachCleanup, so the receiver and recorder are released even
        // if the view is never detached.
        getService().addOnDestroyListener(this);
    }

    /**
     * Built lazily, only once the user is premium. The free layout lacks these ids.
     */
    private void initPremiumViews() {
        premiumButtons = new ImageView[]{
                (ImageView) findViewById(R.id.premiumButton1),
                (ImageView) findViewById(R.id.premiumButton2),
                (ImageView) findViewById(R.id.premiumButton3),
                (ImageView) findViewById(R.id.premiumButton4)
        };
        premiumPlaceholders = new Placeholder[]{
                (Placeholder) findViewById(R.id.place_premium_1),
                (Placeholder) findViewById(R.id.place_premium_2),
                (Placeholder) findViewById(R.id.place_premium_3),
                (Placeholder) findViewById(R.id.place_premium_4)
        };
        premiumSpaces = new View[]{
                findViewById(R.id.spaceContentPremium1),
                findViewById(R.id.spaceContentPremium2)
        };
        // RecordingTile needs the recorder, which exists only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lifecycleHelper.add(new RecordingTile(this, screenRecorder));
        }
    }

    /**
     * Does nothing for non-premium users, so premiumButtons stays null. Shows at most the first 4
     * selected apps. An empty list or disabled setting falls through and hides every slot and
     * spacer.
     */
    final void updatePremiumButtons() {
        if (AppPreferences.isPremiumUser(getContext())) {
            if (premiumButtons == null) {
                initPremiumViews();
            }
            boolean showPremium = AppPreferences.isShowPremiumApps(getContext());
            if (showPremium) {
                for (View space : premiumSpaces) {
                    space.setVisibility(VISIBLE);
                }
                List<AppEntry> apps = AppPreferences.getSelectedApps(getContext());
                PackageManager packageManager = getContext().getPackageManager();
                if (apps.size() > 0) {
                    // Slots with no app get an empty placeholder that stays visible, keeping the
                    // 4-slot grid. For example, 2 apps leave slots 2 and 3 empty.
                    for (int i = 0; i < 4; i++) {
                        if (i < apps.size()) {
                            AppEntry appEntry = apps.get(i);
                            try {
                                premiumPlaceholders[i].setContentId(premiumButtons[i].getId());
                                premiumButtons[i].setImageDrawable(packageManager.getApplicationIcon(appEntry.getPackageName()));
                                premiumButtons[i].setVisibility(VISIBLE);
                                premiumButtons[i].setOnClickListener(this);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                // The app was uninstalled: leave its slot empty
                                premiumPlaceholders[i].setEmptyVisibility(VISIBLE);
                                premiumPlaceholders[i].setContentId(-1);
                                premiumButtons[i].setVisibility(INVISIBLE);
                            }
                        }
                        else {
                            premiumPlaceholders[i].setEmptyVisibility(VISIBLE);
                            premiumPlaceholders[i].setContentId(-1);
                            premiumButtons[i].setVisibility(INVISIBLE);
                        }
                    }
                    // Cached positions are stale after the slot contents change.
                    if (scrollLayout != null) {
                        scrollLayout.clearCache();
                    }
                    return;
                }
            }
            // Unlike empty slots above, these use GONE, so the premium row takes no space at all.
            for (int i = 0; i < premiumPlaceholders.length; i++) {
                final Placeholder premiumPlaceholder = premiumPlaceholders[i];
                premiumPlaceholder.setEmptyVisibility(GONE);
                premiumPlaceholder.setContentId(-1);
                premiumButtons[i].setVisibility(GONE);
            }
            for (View space : premiumSpaces) {
                space.setVisibility(GONE);
            }
            if (scrollLayout != null) {
                scrollLayout.clearCache();
                scrollLayout.invalidate();
            }
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter("SlideOutService.BROADCAST_ACTION_PREMIUM_APPS");
        intentFilter.addAction("SlideOutService.BROADCAST_ACTION_MEDIA_PROJ");
        intentFilter.addAction("SlideOutService.BROADCAST_ACTION_PREMIUM_ACTIVATED");
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, intentFilter);
    }

    private void initScreenRecorder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            screenRecorder = new ScreenRecorder(getContext());
            screenRecorder.setScreenshotListener(this);
        }
    }

    private void initWallpaperView() {
        wallpaperView = new RotationAwareImageView(getContext());
        wallpaperView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        addView(wallpaperView, 0);
    }

    private void loadWallpaper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !PermissionUtils.hasStoragePermission(getContext())) {
            Toast.makeText(getContext(), "Read external storage permission is required to load wallpaper", Toast.LENGTH_LONG).show();
            // Mid-grey fallback backdrop when the wallpaper cannot be read.
            setBackgroundColor(Color.parseColor("#808080"));
        } else {

            Drawable wallpaperDrawable = WallpaperManager
                    .getInstance(getContext()).getDrawable();
            // A live or missing wallpaper gives no bitmap to blur: the view stays empty
            if (!(wallpaperDrawable instanceof BitmapDrawable)) {
                return;
            }

            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
                    BlurHelper.blur(((BitmapDrawable) wallpaperDrawable).getBitmap(), 8, 20, getContext()));


            wallpaperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            wallpaperView.setImageDrawable(bitmapDrawable);
        }
    }

    /**
     * Turns a free layout into the premium one in place. It does nothing if the layout is already
     * premium.
     */
    final void transformIntoPremium() {
        if (layoutRes == LayoutIds.root_content_premium) {
            Log.e("SlideOutContent", "transformIntoPremium: layout is already premium");
            return;
        }
        // Remove free ad view in order to free up memory.
        final String freeTag = getResources().getString(StringIds.tag_free);
        View freeAdView;
        // findViewWithTag returns only the first match, so this loops until every free-tagged view
        // is gone.
        while ((freeAdView = scrollLayout.findViewWithTag(freeTag)) != null) {
            scrollLayout.removeView(freeAdView);
        }
        expandableLayout = null;
        if (nativeAdView != null) {
            nativeAdView.destroyAd();
        }
        nativeAdView = null;
        // Set layout resource id to new premium layout id in order to let the layout changer
        // to apply our premium configuration
        layoutRes = LayoutIds.root_content_premium;
        // Remove any caches.
        orientationLayouts = null;
        // Inflate the premium view into the container.
        inflate(getContext(), LayoutIds.view_content_premium, scrollLayout);
        // Inflate premium common layout into constraint layout.
        inflate(getContext(), LayoutIds.layout_content_premium, scrollLayout);
        // Animate the layout change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isAttachedToWindow()) {
            // Must begin before the layout changes below, so they are captured and animated.
            TransitionManager.beginDelayedTransition(scrollLayout);
        }
        // -1 forces updateLayoutForOrientation to reapply even if the orientation is unchanged. It
        // also stops the old free constraints from being cached under the current orientation.
        lastOrientation = -1;
        updateLayoutForOrientation();
        updatePremiumButtons();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Closes on BACK release but still passes the event on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            close();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onGravityChanged() {
        if (ViewLayoutUtils.hasFlag(host.getViewsGravity(), Gravity.TOP))
            dragThumb.setRotation(180);
        else
            dragThumb.setRotation(0);
    }

    @Override
    public void detachCleanup() {
        // Base cleanup first, so onContentHide runs before the tiles are destroyed.
        super.detachCleanup();
        lifecycleHelper.onDestroy();
        if (screenRecorder != null) {
            screenRecorder.release();
        }
        if (broadcastReceiver != null) {
            android.support.v4.content.LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(broadcastReceiver);
            // Nulled so a second call, from detach and service destroy, does not unregister twice.
            broadcastReceiver = null;
        }
    }


    @Override
    public void onServiceDestroyed() {
        detachCleanup();
    }

    public SlideOutService getService() {
        return model.getContext();
    }

    public VolumeTile getVolumeListener() {
        return volumeListener;
    }

    public void close() {
        collapse(true);
    }

    @Override
    public void onAdLoaded() {
        host.slideTo(true, true);
    }


    public void bindViews() {
        nativeAdView = findViewById(R.id.nativeAdView);
        rotateIcon = findViewById(R.id.control_rotate);
        disturbIcon = findViewById(R.id.control_disturb);
        settingsButton = findViewById(R.id.settings_button);
        flashlightIcon = findViewById(R.id.control_flashlight);
        stopwatchIcon = findViewById(R.id.control_stopwatch);
        calculatorIcon = findViewById(R.id.control_calculator);
        cameraIcon = findViewById(R.id.control_camera);
        calendarIcon = findViewById(R.id.control_calendar);
        settingsIcon = findViewById(R.id.control_settings);
        navigationIcon = findViewById(R.id.control_navigation);
        alarmIcon = findViewById(R.id.control_alarm);
        rotateIcon.setOnClickListener(this);
        disturbIcon.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        flashlightIcon.setOnClickListener(this);
        stopwatchIcon.setOnClickListener(this);
        calculatorIcon.setOnClickListener(this);
        cameraIcon.setOnClickListener(this);
        calendarIcon.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
        navigationIcon.setOnClickListener(this);
        alarmIcon.setOnClickListener(this);
        updatePremiumButtons();
        // Create the volume listener instance.
        volumeListener = new VolumeTile(this);
        // Create other listeners.
        lifecycleHelper.addAll(new BrightnessController(this),
                new ConnectivityController(this),
                volumeListener,
                new MusicTile(this));
        if (nativeAdView != null)
            nativeAdView.setVisibility(GONE);
        onGravityChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Log that the panel was opened.
        com.crashlytics.android.answers.Answers answers = com.crashlytics.android.answers.Answers.getInstance();
        com.crashlytics.android.answers.ContentViewEvent event = new com.crashlytics.android.answers.ContentViewEvent();
        event.putContentName("Control Center View");
        event.putContentType("Open");
        answers.logContentView(event);

        // Reloaded on every attach because detach clears the image to free the bitmap.
        loadWallpaper();
        updateLayoutForOrientation();
        // When ads are off, the counter grows by one on every open.
        if (AppPreferences.shouldShowAds(getContext())) {
            if (nativeAdView != null) {
                adReady = true;
                nativeAdView.setNativeAdListener(this);
                nativeAdView.requestAd();
            }
        } else {
            AppPreferences.setAdsCount(getContext(), AppPreferences.getAdsCount(getContext()) + 1);
        }
        // Runs after super, which already fired onContentShow for a fresh show.
        lifecycleHelper.onAttachedToWindow();
    }


    @Override
    public void onClick(View v) {

        final int id = v.getId();
        // Toggles keep the panel open. The settings button and premium apps close here; app
        // shortcuts close in the block below.
        if (id == R.id.control_rotate) {
            actionListener.toggleRotation();
        } else if (id == R.id.control_disturb) {
            actionListener.toggleDnd();
        } else if (id == R.id.settings_button) {
            appsListener.openAppSettings();
            close();
        } else if (id == R.id.control_flashlight) {
            actionListener.toggleFlashlight();
        } else if (id == R.id.control_stopwatch) {
            appsListener.openStopwatch();
        } else if (id == R.id.control_calculator) {
            appsListener.openCalculator();
        } else if (id == R.id.control_camera) {
            appsListener.openCamera();
        } else if (id == R.id.control_calendar) {
            appsListener.openCalendar();
        } else if (id == R.id.control_settings) {
            appsListener.openDeviceSettings();
        } else if (id == R.id.control_navigation) {
            appsListener.openNavigation();
        } else if (id == R.id.control_alarm) {
            appsListener.openAlarm();
        } else if (id == R.id.premiumButton1) {
            appsListener.openPremiumApp(0);
            close();
        } else if (id == R.id.premiumButton2) {
            appsListener.openPremiumApp(1);
            close();
        } else if (id == R.id.premiumButton3) {
            appsListener.openPremiumApp(2);
            close();
        } else if (id == R.id.premiumButton4) {
            appsListener.openPremiumApp(3);
            close();
        }

        int viewId = v.getId();
        // Close the panel after one of the app shortcuts was launched.
        if (viewId == R.id.control_stopwatch ||
                viewId == R.id.control_calculator ||
                viewId == R.id.control_camera ||
                viewId == R.id.control_calendar ||
                viewId == R.id.control_settings ||
                viewId == R.id.control_navigation ||
                viewId == R.id.control_alarm) {
            close();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForOrientation();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (nativeAdView != null)
            nativeAdView.destroyAd();
        lifecycleHelper.onDetachedFromWindow();
        adAnimationShown = false;
        adReady = false;
        // Drops the wallpaper bitmap while off-screen; the next attach reloads it.
        wallpaperView.setImageDrawable(null);
        // A screenshot interrupted by detach is reset so the next open starts clean.
        if (screenRecorder != null && screenRecorder.getState() == ScreenRecorder.STATE_SCREENSHOT_TAKING) {
            screenRecorder.reset();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a control view is open, normal dispatch delivers touches to it. Otherwise the drag
        // helper may take the gesture to slide the panel.
        return controlView == null ? dragHelper.interceptTouchEvent(ev) :
                super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragHelper.isDragging()) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Reset before forwarding, so the final UP or CANCEL still reaches the host to
                    // settle the slide.
                    dragHelper.reset();
                    break;
            }
            return host.onTouch(this, event);
        }
        return false;
    }


    // region Interface


    public void setDndStatus(boolean enabled) {
        disturbIcon.setState(enabled);
    }

    public void setFlashLightStatus(boolean enabled) {
        flashlightIcon.setState(enabled);
    }

    public void setScreenRotationState(boolean on) {
        rotateIcon.setState(on);
    }

    public void setSlidingPanelActionListener(SlidingPanelActionListener l) {
        actionListener = l;
    }

    public void setSlidingPanelAppsListener(SlidingPanelAppsListener l) {
        appsListener = l;
    }

    /**
     * The new control view is added last, so it covers the whole panel.
     */
    public void setControlView(WallpaperBackgroundLayout controlView) {
        // Remove the previous control view if it is still attached.
        if (this.controlView != null && this.controlView.isAttachedToWindow())
            removeView(this.controlView);
        this.controlView = controlView;
        this.controlView.setControlViewListener(this);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(this.controlView, params);
    }

    // endregion

    @Override
    public void onContentHide() {
        lifecycleHelper.onHidden();
        // Constraint caches are rebuilt on the next show.
        orientationLayouts = null;
    }

    @Override
    public void onDismissRequested() {
        removeView(controlView);
        controlView = null;
    }


    /**
     * With a control view on screen, the first collapse only dismisses it, and the panel stays
     * open. The panel slides away only when no control view is attached.
     */
    public void collapse(boolean animated) {
        if (controlView != null) {
            if (controlView.isAttachedToWindow()) {
                removeView(controlView);
                controlView = null;
            } else {
                host.slideTo(true, animated);
            }
        } else {
            host.slideTo(true, animated);
        }
    }

    @Override
    void onSlideProgress(int fromY, float progress) {
        super.onSlideProgress(fromY, progress);
        if (wallpaperView.getDrawable() != null) {
            // Exponent 0.3 fades the wallpaper in early. For example, smoothed progress 0.5 gives
            // alpha about 0.81.
            wallpaperView.setAlpha(((float) Math.pow(wallpaperBlur.smooth(progress), 0.3)));
        } else {
            wallpaperBlur.reset();
        }
        // Thumb alpha ramps from 0 at 0.6 to 0.7 at 0.7, for example (0.7 - 0.6) * 7 = 0.7, then
        // follows progress. The curve has no jump at 0.7.
        if (progress > 0.7f) {
            dragThumb.setAlpha(progress);
        } else if (progress > 0.6f) {
            dragThumb.setAlpha((progress - 0.6f) * 7f);
        } else {
            dragThumb.setAlpha(0f);
        }
        if (progress >= 1f) {
            // Posted at most once per attach; detach resets adAnimationShown and adReady.
            if (adReady && nativeAdView != null && !adAnimationShown) {
                getHandler().postDelayed(new DeferredCallTask(this), 1000);
                adAnimationShown = true;
            }
            wallpaperView.setAlpha(wallpaperBlur.smooth(1f));
        }
        dragThumb.setProgress(progress);
    }

    @Override
    protected void translate(int dx, int dy) {
        scrollLayout.setTranslationX(dx);
        scrollLayout.setTranslationY(dy);
    }

    @Override
    void onConfigChanged(Configuration newConfig) {
        // If the panel is off-screen, it is pushed by the new display height so none of it peeks
        // in after rotation.
        if (scrollLayout.getTranslationY() > 0)
            scrollLayout.setTranslationY(host.getDisplayHeight());
    }


    /**
     * Re-applies constraints only when the orientation changes. Sets are cached by
     * Configuration.orientation (0 undefined, 1 portrait, 2 landscape), hence the 3 slots. Passing
     * true as the first argument skips saving the outgoing layout.
     */
    private synchronized void updateLayoutForOrientation(boolean... skipCache) {
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation != lastOrientation) {
            // Just create empty caches.
            if (orientationLayouts == null) {
                orientationLayouts = new XmlConstraintSet[3];
            }
            // If w've applied any other orientation earlier, let's save these constraints
            // into cache to pick them later.
            if (lastOrientation != -1 &&
                    orientationLayouts[lastOrientation] == null &&
                    (skipCache.length <= 0 || !skipCache[0])) {
                orientationLayouts[lastOrientation] = new XmlConstraintSet();
                // Snapshot of the live constraints, so any runtime changes survive a round trip
                // through the other orientation.
                orientationLayouts[lastOrientation].clone(scrollLayout);
            }
            // If current orientation does not have cached layout, inflate and save it.
            if (orientationLayouts[orientation] == null) {
                orientationLayouts[orientation] = new XmlConstraintSet();
                orientationLayouts[orientation].loadLayout(getContext(), layoutRes);
            }
            // Fix visibility (and remove) of optional views.
            if (expandableLayout != null) {
                ViewLayoutUtils.applyViewVisibilities(
                        orientationLayouts[orientation],
                        expandableLayout, findViewById(R.id.spaceContentAd),
                        findViewById(R.id.place_ad));
            }
            if (premiumButtons != null) {
                ViewLayoutUtils.applyVisibilities(orientationLayouts[orientation],
                        premiumButtons, premiumSpaces);
            }
            // Apply the new layout.
            orientationLayouts[orientation].applyTo(scrollLayout);
            onGravityChanged();
            lastOrientation = orientation;
        }
    }


    @Override
    public void onContentShow() {
        lifecycleHelper.onShown();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onPermissionGranted(MediaProjection mediaProjection) {
        screenRecorder.setMediaProjection(mediaProjection);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onScreenshotTaken(Bitmap bitmap) {
        // MATRIX keeps the screenshot unscaled instead of cropping it like the wallpaper.
        wallpaperView.setScaleType(ImageView.ScaleType.MATRIX);
        wallpaperView.setImageBitmap(bitmap);
    }


    public interface SlidingPanelActionListener {
        void toggleDnd();

        void toggleFlashlight();

        void toggleRotation();
    }

    public interface SlidingPanelAppsListener {
        void openDeviceSettings();

        void openPremiumApp(int index);

        void openCalculator();

        void openCalendar();

        void openNavigation();

        void openStopwatch();

        void openAppSettings();

        void openAlarm();

        void openCamera();
    }
}
