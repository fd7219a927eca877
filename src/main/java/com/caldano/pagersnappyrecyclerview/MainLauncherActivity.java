/*
 * Runs the launcher's home screen: a horizontal two-page container whose widget page sits beside a
 * paged app-icon grid and a footer dock, with the system wallpaper drawn behind and passed to the
 * blur views under the dock and search bar. Startup runs in stages: onCreate builds views and
 * managers and posts a layout check, onContainerLaidOut applies status-bar margins and the
 * wallpaper once the container has a width, a background loader validates the app database while
 * posting progress to the loading views, and onDatabaseValidated then builds the adapters,
 * restores the saved page and fades the loading screen out. Until appsLoaded is true, the app and
 * package callbacks only raise dataChanged, which the loader reads to notice changes during
 * validation. Back presses, new intents and system UI changes move between pages and keep
 * immersive mode, while the notification service and permission callbacks feed icon badges and
 * wallpaper access.
 */
package com.caldano.pagersnappyrecyclerview;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldano.pagersnappyrecyclerview.appmanager.AppManager;
import com.caldano.pagersnappyrecyclerview.recycler.EditModeManager;
import com.caldano.pagersnappyrecyclerview.recycler.PageGridLayoutManager;
import com.caldano.pagersnappyrecyclerview.recycler.PagingRecyclerView;
import com.caldano.pagersnappyrecyclerview.recycler.RecyclerGridParams;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.AppData;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.IconDragAdapter;
import com.caldano.pagersnappyrecyclerview.ui.view.AppTabCustomLayout;
import com.caldano.pagersnappyrecyclerview.ui.view.BlurWallpaperView;
import com.caldano.pagersnappyrecyclerview.ui.view.FolderManager;
import com.caldano.pagersnappyrecyclerview.ui.view.HorizontalScrollViewWithEdge;
import com.caldano.pagersnappyrecyclerview.util.AppPreferences;
import com.caldano.pagersnappyrecyclerview.util.StoragePermissions;
import com.caldano.pagersnappyrecyclerview.util.permissions.PermissionStatus;
import com.caldano.pagersnappyrecyclerview.util.permissions.PermissionsManager;
import com.caldano.pagersnappyrecyclerview.widgetmanager.WidgetEditorFragment;
import com.caldano.pagersnappyrecyclerview.widgetmanager.WidgetManager;
import com.belvonex.controlcenter.mediaController.MusicNotificationService;
import com.belvonex.controlcenter.service.SlideOutService;
import com.rd.PageIndicatorView;
import com.tenstudio.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import dev.tools.log.Logger;

/**
 * Main activity of the launcher
 */
public class MainLauncherActivity extends AppCompatActivity
        implements PositionListener, AppManager.AppInstallationCallback, AppManager.PackageInstallationCallback,
        FragmentManager.OnBackStackChangedListener, PermissionsManager.PermissionsManagerListener,
        MusicNotificationService.IBadgeListener, ServiceConnection {

    private static final String LOG_KEY = "MainLauncherActivity";

    /**
     * Set by initializeViewSizes; a second call to that method throws, so sizes are computed once
     * per activity instance.
     */
    private boolean viewSizesInitialized;
    /**
     * Guards onDatabaseValidated so a redelivered loader result does not build the adapters twice;
     * onLoaderReset clears it.
     */
    private boolean databaseValidated;
    /**
     * True between onStop and onStart; onNewIntent ignores intents while it is set.
     */
    private boolean stopped;
    /**
     * Set at the end of setupAdapters; before that, install, uninstall, update and package
     * callbacks return after raising dataChanged, and back presses only record pendingPage.
     */
    private boolean appsLoaded;

    /**
     * Raised by each app and package callback and cleared by the loader at the start of each
     * validation attempt; the loader reads it through isDataChanged on its background thread.
     */
    private boolean dataChanged;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected.
     */
    private MusicNotificationService musicService;
    /**
     * Holds the return value of bindService; it gates both binding again in onResume and
     * unbindService in onDestroy.
     */
    private boolean musicServiceBound;

    /**
     * Main layout - contains {@link #widgetScrollContainer} and apps
     */
    View container;
    /**
     * The container that holds apps and static options (dock, searchBar)
     */
    AppTabCustomLayout appsContainer;
    /**
     * Full-screen wallpaper background
     */
    ImageView backgroundView;
    /**
     * Scroll container for the widget page
     */
    NestedScrollView widgetScrollContainer;
    /**
     * Indicates the current page of the apps
     */
    PageIndicatorView pageIndicator;
    /**
     * Page 0 is the widget page and page 1 the apps side, as the page mapping in setupAdapters and
     * onSaveInstanceState uses.
     */
    HorizontalScrollViewWithEdge horizontalScroll;
    ViewGroup widgetEditContainer;
    /**
     * Views that control the loading of app icons
     */
    View loadingContainer;
    ImageView loadingIconPulse;
    ProgressBar loadingProgress;
    TextView loadingText;
    /**
     * Views used by the apps system
     */
    PagingRecyclerView pagingRecycler;
    /**
     * Dock row; it shares its recycled view pool with pagingRecycler once setupAdapters runs.
     */
    RecyclerView footerRecycler;
    /**
     * Blur views for the footer and the search bar
     */
    BlurWallpaperView footBlurView, searchBlurView;
    /**
     * Created only in createAdapters, so both stay null until the database has been validated;
     * callbacks that can arrive earlier check for null.
     */
    IconDragAdapter appAdapter, footerAdapter;

    /**
     * Main manager
     */
    AppManager appManager;
    /**
     * Controller interface for drag and drop events
     */
    FolderManager dragController;
    /**
     * Reference to the widget manager
     */
    WidgetManager widgetManager;

    /**
     * Classes managing the delayed state changes
     */
    EditModeManager layoutEditController;

    /**
     * Main grid layout read from R.array.app_main_params in initializeDisplayedData; null before
     * that.
     */
    private RecyclerGridParams gridConfig;

    /**
     * Page to be requested after the loading is complete. -1 if not needed
     */
    private int pendingPage = -1;

    public PermissionsManager permissionsManager;

    /**
     * Set by onContainerLaidOut once the container has a positive width; a second successful pass
     * throws.
     */
    private boolean laidOut;

    /**
     * Posted to the container in onCreate and re-posted by onContainerLaidOut until the container
     * measures a positive width.
     */
    private final LaidOutRunnable laidOutRunnable = new LaidOutRunnable();

    final Handler handler = new Handler();
    final ReimmerseRunnable reimmerseRunnable = new ReimmerseRunnable();

    /**
     * ReimmerseRunnable re-enters immersive mode only if this flag is still true when it runs, so
     * clearing it before the handler fires cancels the re-entry.
     */
    boolean reimmersePending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private KillReceiver killReceiver = new KillReceiver();

    /**
     * Starts at -1; getStatusBarHeight returns this field early only when it is above -1.
     */
    private int statusBarHeight = -1;

    /**
     * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before the steps below, because the managers created further down take
        // container and widgetScrollContainer.
        initializeViews();
        makeStatusBarTransparent();


        startService(new Intent(this, SlideOutService.class));
        Log.e(LOG_KEY, "onCreate: ");
        // A restored instance skips the loading overlay and keeps the saved page in pendingPage
        // for setupAdapters to apply once apps load; a missing key gives -1, the default apps
        // page.
        if (savedInstanceState != null) {
            Log.e(LOG_KEY, "onCreate: savedInstanceState!=null");
            loadingContainer.setVisibility(View.GONE);
            pendingPage = savedInstanceState.getInt("SaveCurrentPage", -1);
        }
        // RegisterReceiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        appManager = new AppManager(this);
        layoutEditController = new EditModeManager();
        dragController = new FolderManager(container);
        widgetManager = new WidgetManager(this, widgetScrollContainer);


        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Posting defers onContainerLaidOut until after a layout pass, when the container can
        // report a measured width.
        container.post(laidOutRunnable);
        initPermissionsManager();

        killReceiver.registerKillReceiver();


    }

    @Override
    protected void onDestroy() {
        Log.e(LOG_KEY, "onDestroy: destroying");

        widgetManager.destroyAds();
        appManager.destroy();
        unregisterReceiver(wallpaperReceiver);
        killReceiver.unregisterKillReceiver();
        // unbindService throws IllegalArgumentException for a connection that was never bound, so
        // it runs only when bindService reported success.
        if (musicServiceBound)
            unbindService(this);
        super.onDestroy();
    }

    private void bindMusicService() {
        Intent service = new Intent(this, MusicNotificationService.class);
        service.setAction("NotificationService.DIRECT_BIND");
        // Flags 0 omits BIND_AUTO_CREATE, so the connection is delivered only while the service is
        // running by other means.
        musicServiceBound = bindService(service, this, 0);
    }


    /**
     * Stops the loading pulse and drops the hardware layer set in initializeViews so it is not
     * kept once the pulse ends.
     */
    final void cancelPulseAnimation() {
        loadingIconPulse.animate().cancel();
        loadingIconPulse.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    private void initPermissionsManager() {
        PermissionsManager.PermissionsManagerBuilder builder = new PermissionsManager.PermissionsManagerBuilder(this);
        builder.setListener(this);
        permissionsManager = builder.build();
    }

    private void updateRoundedCorners() {
        // Only Android O and later toggle the overlay; on older versions it keeps its layout
        // visibility. Runs at view setup and again from refreshContent after a style change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (AppPreferences.isRoundedCorners(this)) {

                findViewById(R.id.rounded_corners_8).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.rounded_corners_8).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches rows and other data from the database
     */
    private void initializeDisplayedData() {
        Log.e(LOG_KEY, "initializeDisplayedData: ");
        // Adapters are created before setupAdapters attaches them and fills them from the
        // database.
        gridConfig = RecyclerGridParams.fromResource(this, R.array.app_main_params);
        createAdapters(gridConfig);
        setupAdapters(gridConfig);
        horizontalScroll.setVisibility(View.VISIBLE);
        // Fades the loading overlay to transparent over 650 ms; HideProgressRunnable runs when the
        // fade ends.
        loadingContainer.animate().alpha(0).setDuration(650).withEndAction(new HideProgressRunnable(this));
    }

    private void initializeViews() {
        Log.e(LOG_KEY, "initializeViews: ");
        setContentView(R.layout.activity_main);

        container = findViewById(R.id.mainActivityContainer);
        pagingRecycler = findViewById(R.id.recyclerView);
        footerRecycler = findViewById(R.id.footerRecyclerView);
        horizontalScroll = findViewById(R.id.activity_main);
        pageIndicator = findViewById(R.id.pageIndicatorview);
        widgetScrollContainer = findViewById(R.id.layWidgetScrollContainer);
        loadingContainer = findViewById(R.id.mainloadingContainer);
        loadingProgress = findViewById(R.id.mainLoading);
        loadingText = findViewById(R.id.mainLoadingText);
        loadingIconPulse = findViewById(R.id.mainLoadingIconPulse);

        widgetEditContainer = findViewById(R.id.layWidgetEditContainer);
        appsContainer = findViewById(R.id.layAppsContainer);

        //Adds listeners

        pagingRecycler.setPagingListener(this);
        //Removes animation on the indicators
        pagingRecycler.getItemAnimator().setAddDuration(0);
        pagingRecycler.getItemAnimator().setRemoveDuration(0);
        // Recycler size does not depend on adapter contents, so adapter changes skip a full
        // relayout.
        footerRecycler.setHasFixedSize(true);

        // Context.getColor exists from API 23 (M); older versions use the Resources call.
        final int progressTint = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getColor(R.color.colorAccent)
                : getResources().getColor(R.color.colorAccent);
        loadingProgress.getProgressDrawable().setColorFilter(progressTint, PorterDuff.Mode.SRC_ATOP);
        // A hardware layer keeps the pulse's scale and alpha animation cheap; cancelPulseAnimation
        // removes it.
        loadingIconPulse.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        horizontalScroll.setOnScrollChangedListener(new ScrollSyncListener(this));
        // The scroller gets both recyclers so its page and edge handling can act on the grid and
        // the dock.
        horizontalScroll.bindRecyclerAndEdge(pagingRecycler, footerRecycler);
        horizontalScroll.setPagingListener(this);
        // View state saving is off, so the scroller does not restore its own position; the page
        // comes back through SaveCurrentPage and pendingPage instead.
        horizontalScroll.setSaveEnabled(false);

        footBlurView = findViewById(R.id.footBlur);
        footBlurView.setRoundedCorners(true);

        searchBlurView = findViewById(R.id.search_blur);
        searchBlurView.setRoundedCorners(true);

        startPulseAnimation();
        // Bars are shown here; enterImmersiveMode hides navigation later when the window gains
        // focus.
        setupSystemUiListener();

        updateRoundedCorners();
    }

    private void onContainerLaidOut() {
        Log.d(LOG_KEY, "onContainerLaidOut: CONTAINER LAID OUT - width: " + container.getMeasuredWidth());
        // Removing callbacks first drops any duplicate post of the runnable before a retry may
        // post it again.
        container.removeCallbacks(laidOutRunnable);
        // A width of zero means no layout has happened yet: request one and try again on the next
        // post.
        if (container.getMeasuredWidth() <= 0) {
            Log.e(LOG_KEY, "onContainerLaidOut: error measuring the container - retrying!");
            container.requestLayout();
            container.post(laidOutRunnable);
            return;
        }


        //APPLY CUSTOM WALLPAPER HERE
        backgroundView = findViewById(R.id.background);
        // backgroundView must be found before this call, since loadWallpaper writes to it;
        // ask=true turns a SecurityException into a storage permission request rather than a
        // toast.
        loadWallpaper(true);

        // Pushes the apps side down by the status bar height so icons start below the transparent
        // status bar.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) appsContainer.getLayoutParams();
        lp.setMargins(0, getStatusBarHeight(), 0, 0);
        appsContainer.setLayoutParams(lp);

        // Reuses lp, so the widget page gets the same top margin; both views now hold the same
        // params object.
        widgetScrollContainer.setLayoutParams(lp);


        // The widget edit container sits in a RelativeLayout, so it needs its own params type with
        // the same top margin.
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) widgetEditContainer.getLayoutParams();
        l.setMargins(0, getStatusBarHeight(), 0, 0);
        widgetEditContainer.setLayoutParams(l);

        // Reaching here twice means the width check passed twice, which is treated as an illegal
        // state.
        if (laidOut)
            throw new IllegalStateException("Container was already laid out before!");
        laidOut = true;

        // The next stage runs through LayoutSettledCallback after appsContainer lays out with its
        // new margins.
        appsContainer.setLayoutSettledListener(new LayoutSettledCallback(this));
        appsContainer.requestLayout();
    }

    /**
     * Called if the database is valid
     */
    private void onDatabaseValidated() {
        Log.e(LOG_KEY, "onDatabaseValidated: ");
        // Loader results can be delivered more than once; only the first one builds the displayed
        // data.
        if (databaseValidated) {
            Log.e(LOG_KEY, "onDatabaseValidated: database was already validated - why result was redelivered?");
            return;
        }
        databaseValidated = true;
        initializeDisplayedData();
    }

    @Override
    public void onIndexSettled(int pageCount) {
        // One more than the grid's page count because the indicator also counts the widget page; 3
        // app pages give 4 dots.
        pageIndicator.setCount(pageCount + 1);
    }


    final void startPulseAnimation() {
        // Each pulse starts at 70% size and full opacity, waits 500 ms, then over 800 ms grows to
        // 150% while fading out; UpdateRunnable runs when it ends.
        loadingIconPulse.setScaleX(0.7f);
        loadingIconPulse.setScaleY(0.7f);
        loadingIconPulse.setAlpha(1.0f);
        loadingIconPulse.animate().setInterpolator(new android.support.v4.view.animation.LinearOutSlowInInterpolator())
                .setStartDelay(500).setDuration(800).scaleX(1.5f).scaleY(1.5f).alpha(0.0f)
                .withEndAction(new UpdateRunnable(this));
    }

    private void setupSystemUiListener() {
        // The listener reacts to system bar visibility changes made by the system or by this
        // activity.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));

        int oldVisibility = getWindow().getDecorView().getSystemUiVisibility();
        // Logs if the window was already fullscreen, then clears fullscreen and hide-navigation so
        // both bars show until enterImmersiveMode runs.
        if ((oldVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) > 0)
            Log.e(LOG_KEY, "setupSystemUiChangeListener: UI should not be in fullscreen!");
        oldVisibility &= ~(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(oldVisibility);
    }


    private void refreshContent() {
        // Each target is null-checked because a style change can be noticed in onResume before the
        // database is validated and the adapters exist.
        if (appAdapter != null) {
            appAdapter.notifyDataSetChanged();
        }

        if (footBlurView != null) {
            footBlurView.refreshPaint();
        }

        if (dragController != null) {
            dragController.updateBackgroundColor();
        }

        updateRoundedCorners();

    }

    @Override
    public void onBackStackChanged() {
        // Acts only when the last fragment leaves; finishEditing decides whether widget edit mode
        // ends too.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            WidgetEditorFragment fragment = getWidgetFragment();
            if (fragment != null && fragment.finishEditing())
                widgetManager.exitEditMode();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(LOG_KEY, "onNewIntent: new intent! stopped:" + stopped);
        // Ignored while stopped; an intent arriving while visible acts as a back press unless a
        // restored page is still waiting in pendingPage.
        if (stopped)
            return;

        if (pendingPage < 0)
            onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost state first: an open folder, then icon edit mode, then a
        // fragment on the back stack, then page navigation.
        if (dragController.isFolderOpen()) {
            dragController.hideFolder();
        } else if (layoutEditController.isEditMode()) {
            layoutEditController.stop();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // popBackStackImmediate throws IllegalStateException once the state has been saved;
            // the exception is reported to Crashlytics instead of crashing.
            try {
                getSupportFragmentManager().popBackStackImmediate();
            } catch (IllegalStateException e) {
                com.crashlytics.android.Crashlytics.logException(e);
            }
        } else if (appsLoaded) {
            // Already on grid page 0 of the apps side: only immersive mode is restored. From any
            // other grid page or the widget page, both scrollers return there.
            if (pagingRecycler.getCurrentPage() == 0 && horizontalScroll.getCurrentPage() == 1) {
                enterImmersiveMode();
            } else {
                pagingRecycler.smoothScrollToPage(0);
                horizontalScroll.scrollToPage(1);
            }
        } else {
            // Apps not loaded yet: pendingPage 1 makes setupAdapters open the apps side at grid
            // page 0.
            pendingPage = 1;
        }
    }

    // Called when the activity is visible to the user. If the activity is stopped and restarted, this method will be called again.
    @Override
    protected void onStart() {
        super.onStart();
        Log.e(LOG_KEY, "onStart: start");
        stopped = false;
        // Widget hosting runs only while visible; onStop stops it.
        widgetManager.startHosting();
    }

    // Need to always call the superclass onStop method
    @Override
    protected void onStop() {
        Log.e(LOG_KEY, "onStop: stop");
        widgetManager.stopHosting();
        stopped = true;
        super.onStop();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e(LOG_KEY, "onSaveInstanceState: save");
        // Saves the grid page, plus 1 when scrolled to the apps side; the apps side on grid page 2
        // saves 3, which setupAdapters restores as horizontal page 1, grid page 2.
        outState.putInt("SaveCurrentPage", (horizontalScroll.getScrollX() > 0 ? 1 : 0) + pagingRecycler.getCurrentPage());
    }


    @Override
    protected void onResume() {
        super.onResume();
        Logger.log();
        // Binds only when notification badges are enabled and no earlier bind succeeded.
        if (AppPreferences.hasNotificationBadges(this) && !musicServiceBound)
            bindMusicService();
        // The flag is cleared after the refresh so each style change is applied once.
        if (AppPreferences.isStyleChanged(this)) {
            refreshContent();
            AppPreferences.setStyleChanged(this, false);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e(LOG_KEY, "onWindowFocusChanged: ");
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            enterImmersiveMode();
        }

        //Clears the focus of the search text
        widgetManager.searchEditText.clearFocus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // Request code 222 retries the wallpaper with ask=false, so another SecurityException
        // shows a toast instead of asking again; every other code goes to permissionsManager.
        if (requestCode == 222) {
            loadWallpaper(false);
        } else {
            permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    /**
     * Finishes the activity on a MainActivity.KILL broadcast; it is registered with
     * LocalBroadcastManager, so only broadcasts sent within this app's process reach it.
     */
    private class KillReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("MainActivity.KILL".equals(intent.getAction())) {
                finish();
            }
        }

        private void registerKillReceiver() {
            LocalBroadcastManager.getInstance(MainLauncherActivity.this).registerReceiver(this,
                    new IntentFilter("MainActivity.KILL"));
        }

        private void unregisterKillReceiver() {
            LocalBroadcastManager.getInstance(MainLauncherActivity.this).unregisterReceiver(this);
        }

    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.log();
        // The activity becomes the badge listener as soon as the service binder arrives.
        musicService = ((MusicNotificationService.NotificationServiceBinder) service).getService();
        musicService.setBadgeListener(this);
        // Badge counts are requested only when this package is an enabled notification listener;
        // otherwise the listener is set but no update is asked for.
        Set<String> permittedPackageList = NotificationManagerCompat.getEnabledListenerPackages(this);
        if (permittedPackageList.contains(getPackageName())) {
            musicService.requestBadgeUpdate();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The listener is detached before the reference is dropped, so the service keeps no link
        // back to this activity.
        musicService.setBadgeListener(null);
        musicService = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 7452 three icon sources are tried in order: a provider resource, then
        // an icon file, then a reset; the first that returns an app wins.
        if (requestCode == 7452
                && resultCode == RESULT_OK) {
            // Make sure the request was successful
            long id = data.getLongExtra("app_icon_id", -1);
            // -1 is the default when the app_icon_id extra is missing.
            if (id == -1) {
                Log.e(LOG_KEY, "onActivityResult: invalid result ID");
                Toast.makeText(this, "Error changing icon", Toast.LENGTH_SHORT).show();
                return;
            }
            AppData.AppDataStatic app = null;
            String provider = data.getStringExtra("app_icon_provider");

            if (provider != null) {
                Log.e(LOG_KEY, "on result: " + provider);
                String icon = data.getStringExtra("app_icon_name");
                app = appManager.getDatabase().setIconProviderRes(id, provider, icon);
            }
            if (app == null) {
                //try the icon file
                String iconFile = data.getStringExtra("file");
                if (iconFile != null) {
                    app = appManager.getDatabase().setIconUrl(id, iconFile);
                }
            }
            if (app == null) {
                //try resetting the icon
                if (data.getBooleanExtra("icon_reset", false)) {
                    app = appManager.getDatabase().removeIcon(id);
                }
            }
            // The single changed app is wrapped in a list and sent through onAppsUpdated, which
            // invalidates its cached icon and refreshes the dock, folders and grid.
            if (app != null) {
                List<AppData.AppDataStatic> list = new ArrayList<>();
                list.add(app);
                onAppsUpdated(list);
            } else {
                Toast.makeText(this, "Error changing icon", Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void onPackageAdded(String packageName) {
        // dataChanged is raised before the appsLoaded check so a validation in progress can see
        // the change; widget lists are touched only once apps are loaded.
        dataChanged = true;
        if (!appsLoaded)
            return;
        widgetManager.onPackageAdded(packageName);
        WidgetEditorFragment fragment = getWidgetFragment();
        if (fragment != null) {
            fragment.onPackageAdded(packageName);
        }
    }

    public void onPackageRemoved(String packageName) {
        // Same pattern as onPackageAdded: flag first, widget manager and any open editor fragment
        // only after apps are loaded.
        dataChanged = true;
        if (!appsLoaded)
            return;
        widgetManager.onPackageRemoved(packageName);
        WidgetEditorFragment fragment = getWidgetFragment();
        if (fragment != null) {
            fragment.onPackageRemoved(packageName);
        }
    }

    public void onPackageChanged(String packageName) {
        // Same pattern as onPackageAdded for a changed package.
        dataChanged = true;
        if (!appsLoaded)
            return;
        widgetManager.onPackageChanged(packageName);

        WidgetEditorFragment fragment = getWidgetFragment();
        if (fragment != null) {
            fragment.onPackageChanged(packageName);
        }
    }


    /**
     * Takes the top of the window's visible display frame as the status bar height; the title bar
     * height is derived only for the log line.
     */
    public int getStatusBarHeight() {
        if (statusBarHeight > -1)
            return statusBarHeight;
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        int contentViewTop =
                window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight = contentViewTop - statusBarHeight;

        Log.e(LOG_KEY, "StatusBar Height= " + statusBarHeight + " , TitleBar Height = " + titleBarHeight);
        return statusBarHeight;
    }

    public WidgetEditorFragment getWidgetFragment() {
        // Null when no fragment is attached under WidgetEditorFragment.TAG.
        return (WidgetEditorFragment) getSupportFragmentManager().findFragmentByTag(WidgetEditorFragment.TAG);
    }

    public WidgetManager getWidgetManager() {
        return widgetManager;
    }

    boolean isReimmersePending() {
        return reimmersePending;
    }

    /**
     * Creates the adapters to be used by the recyclers
     */
    private void createAdapters(RecyclerGridParams gridConfig) {
        //Creates the icon adapters
        appAdapter = new IconDragAdapter(this, gridConfig, 3, false);
        // The grid adapter gets all three managers; the dock adapter below gets no FolderManager
        // and the folder name B, with its own grid params.
        appAdapter.setManagers(appManager, layoutEditController, dragController);
        footerAdapter = new IconDragAdapter(this,
                RecyclerGridParams.fromResource(this, R.array.app_bottom_params), 0, true);
        footerAdapter.setFolderName("B");
        footerAdapter.setManagers(appManager, layoutEditController, null);
    }

    /**
     * Sets up the adapter settings
     */
    private void setupAdapters(RecyclerGridParams gridConfig) {

        // The grid layout is set up before the adapter is attached.
        pagingRecycler.setupGrid(gridConfig);
        pagingRecycler.setAdapter(appAdapter);
        pagingRecycler.setSingleTapListener(new RecyclerTapListener(this));
        // Both recyclers and dragController use one view pool, so holders recycled by one can be
        // reused by the others.
        footerRecycler.setRecycledViewPool(pagingRecycler.getRecycledViewPool());
        footerRecycler.setAdapter(footerAdapter);
        RecyclerGridParams footerParams = RecyclerGridParams.fromResource(this, R.array.app_bottom_params);
        footerRecycler.setLayoutManager(new PageGridLayoutManager(footerParams, false));


        // The dock adapter handles drag events on the dock and also listens to dragController.
        footerRecycler.setOnDragListener(footerAdapter);
        dragController.setManagers(pagingRecycler.getRecycledViewPool(), appManager, layoutEditController);
        dragController.addListener(footerAdapter);

        // Container id -1L fills the page grid and -2L the dock; each updateItems call gets the
        // same id it loaded.
        appAdapter.updateItems(appManager.getDatabase().loadContainersContent(-1L, 0), -1L);
        footerAdapter.updateItems(appManager.getDatabase().loadContainersContent(-2L, 0), -2L);
        // The indicator count is set after items are loaded, since the page count depends on them.
        onIndexSettled(pagingRecycler.getPageCount());
        // Set before the page restore, so back presses from here on navigate instead of setting
        // pendingPage.
        appsLoaded = true;
        // -1 (nothing saved) opens the apps side; 0 opens the widget page with the grid at page 0;
        // any other n opens the apps side at grid page n-1, so 1 gives page 0.
        if (pendingPage == -1)
            horizontalScroll.scrollToPage(1);
        else if (pendingPage == 0) {
            horizontalScroll.scrollToPage(0);
            pagingRecycler.scrollToPage(0);
        } else {
            horizontalScroll.scrollToPage(1);
            pagingRecycler.scrollToPage(pendingPage - 1);
        }
        // Reset so onNewIntent treats later intents as back presses again.
        pendingPage = -1;
    }

    private void loadWallpaper(boolean ask) {
        // Puts the current system wallpaper behind everything and into both blur views; a
        // SecurityException from these calls either requests storage access (ask=true) or shows a
        // toast (ask=false).
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            backgroundView.setImageBitmap(((BitmapDrawable) wallpaperDrawable).getBitmap());
            // getDrawable is called again for each blur view, and each result is cast to
            // BitmapDrawable.
            footBlurView.setWallpaperBitmap(((BitmapDrawable) wallpaperManager.getDrawable()).getBitmap());
            searchBlurView.setWallpaperBitmap(((BitmapDrawable) wallpaperManager.getDrawable()).getBitmap());


        } catch (SecurityException securityException) {
            if (ask)
                StoragePermissions.requestReadStorage(this);
            else
                Toast.makeText(this, "Storage permission required to show wallpaper.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBadgesChanged(HashMap<String, Integer> listPackageDupe) {
        // appManager updates its stored badge counts first; then for each package the dock is
        // searched and, only if absent there, the grid, so at most one item is redrawn per
        // package.
        appManager.updateBadges(listPackageDupe);
        for (String dupe : listPackageDupe.keySet()) {
            // Skipped while adapters are null before the database loads; appManager has still
            // received the counts above.
            if (footerAdapter != null && appAdapter != null) {
                int id = footerAdapter.findPositionByPackage(dupe);
                if (id != -1) {
                    footerAdapter.notifyItemChanged(id);
                } else {
                    id = appAdapter.findPositionByPackage(dupe);
                    if (id != -1) {
                        appAdapter.notifyItemChanged(id);
                    }

                }
            }
        }
    }

    @Override
    public void onBadgeChanged(String appPackage) {
        if (footerAdapter != null && appAdapter != null) {
            // Same lookup as onBadgesChanged for one package: dock first, grid only if the dock
            // has no match.
            int id = footerAdapter.findPositionByPackage(appPackage);
            if (id != -1) {
                footerAdapter.notifyItemChanged(id);
            } else {
                id = appAdapter.findPositionByPackage(appPackage);
                if (id != -1) {
                    appAdapter.notifyItemChanged(id);
                }
            }
        }

    }

    @Override
    public void onPermissionDenied(String[] permission, PermissionStatus status) {
        Log.e("permissions: " + status, "denied");
    }


    @Override
    public void onPermissionGranted(String[] permission, PermissionStatus status) {
        switch (status) {
            default:
                break;
        }
    }

    /**
     * Asynchronous loading and initialization of the application
     */
    static class AsyncInitializationLoader extends AsyncTaskLoader<Boolean> implements AppManager.DbBuilderProgressCallback {

        /**
         * message and progress are written on the loader thread in onProgress and read by
         * UiRunnable on the UI thread.
         */
        private String message;
        private int progress;
        /**
         * Package-private so AsyncInitializationLoaderManager can point a retained loader at a new
         * activity instance.
         */
        MainLauncherActivity activity;
        /**
         * Cached outcome; onStartLoading redelivers it when no content change is pending, without
         * validating again.
         */
        private Boolean result;

        /**
         * One reused instance posts every progress update.
         */
        private UiRunnable uiRunnable;

        public AsyncInitializationLoader(MainLauncherActivity activity) {
            super(activity);
            this.activity = activity;
            uiRunnable = new UiRunnable();
            // Marking content as changed here makes the first onStartLoading call forceLoad.
            onContentChanged();
        }


        @Override
        protected void onStartLoading() {
            if (takeContentChanged()) {
                forceLoad();
            } else if (result != null) {
                deliverResult(result);
            }
        }

        @Override
        public Boolean loadInBackground() {
            // Validation repeats until validateDatabase returns true; each attempt clears
            // dataChanged first, so a package change during that attempt is visible through
            // isDataChanged.
            while (result == null || !result) {
                activity.dataChanged = false;
                result = activity.appManager.validateDatabase(this);
                // After a failed attempt progress is reset to 0 and InstallDoneRunnable is posted
                // to the UI thread before the next attempt.
                if (!result) {
                    Log.e("MainActivity", "loadInBackground: restarted ");
                    progress = 0;
                    activity.runOnUiThread(new InstallDoneRunnable(this));
                }
            }

            // Posted to the UI thread before the result is returned for delivery.
            activity.runOnUiThread(new FinishingRunnable(this));
            return result;
        }

        @Override
        public void onValidationStarted(int packageNumber) {
            // Validator callbacks run on the loader thread, so every view change is posted with
            // runOnUiThread.
            activity.runOnUiThread(new ValidatingRunnable(this, packageNumber));
        }

        @Override
        public void onProgress(int currentPackage, String packageName) {
            // Stored in fields and read by the shared uiRunnable, so a later update can overwrite
            // values before an earlier post runs.
            progress = currentPackage;
            message = packageName;
            activity.runOnUiThread(uiRunnable);
        }

        private class UiRunnable implements Runnable {
            @Override
            public void run() {
                activity.loadingProgress.setProgress(progress);
                activity.loadingText.setText(message);
            }
        }


        @Override
        public void onAppAdded(AppData app) {
            // Each added app gets its own DeferredAddRunnable posted to the UI thread.
            activity.runOnUiThread(new DeferredAddRunnable(this, app));
        }

        @Override
        public boolean isDataChanged() {
            // Read from the loader thread through the current activity reference.
            return activity.dataChanged;
        }
    }

    /**
     * Callback definition for the asynchronous database validation
     */
    class AsyncInitializationLoaderManager implements LoaderManager.LoaderCallbacks<Boolean> {
        AsyncInitializationLoaderManager() {
            // Loader id -10: a loader kept from an earlier activity instance is re-pointed at this
            // one, so its UI posts and dataChanged reads reach the current views.
            Loader<Boolean> activeLoader = getSupportLoaderManager().getLoader(-10);
            if (activeLoader != null) {
                Log.d(LOG_KEY, "AsyncInitializationLoaderManager: changed callback activity");
                ((AsyncInitializationLoader) activeLoader).activity = MainLauncherActivity.this;
            }
        }

        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            return new AsyncInitializationLoader(MainLauncherActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
            Log.d(LOG_KEY, "onLoadFinished: LOADER FINISHED");
            // The app manager is told loading has finished before the adapters are built from the
            // validated database.
            appManager.onLoadingFinished();
            onDatabaseValidated();
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
            // Clearing the flag lets a later result build the displayed data again.
            databaseValidated = false;
        }

    }

    private class LaidOutRunnable implements Runnable {
        @Override
        public void run() {
            onContainerLaidOut();
        }
    }

    void initializeViewSizes(RecyclerGridParams gridConfig) {
        // Sizes both pages to the container width and derives grid cell and icon sizes from the
        // measured views.
        if (viewSizesInitialized)
            throw new IllegalStateException("This method can only be called once");
        viewSizesInitialized = true;

        Log.e(LOG_KEY, "initializeViewSizes: ");
        int pageWidth = container.getWidth();

        widgetScrollContainer.getLayoutParams().width = pageWidth;
        appsContainer.getLayoutParams().width = pageWidth;
        dragController.setFolderWidth(pageWidth);
        int totalRows = gridConfig.getRows() + 1;
        //Initializes the rows and columns
        float labelHeight = getResources().getDimension(R.dimen.recycler_page_text_size);
        //Space taken by the page indicator
        int pageBottomHeight = pageIndicator.getHeight();
        // With an apps container 1800 px tall and a 60 px indicator, 1740 px remain; 5 grid rows
        // plus 1 give 6 rows of 290 px.
        int pageHeight = appsContainer.getHeight() - pageBottomHeight;
        //Absolute height and width of the cells
        int columnWidth = pageWidth / gridConfig.getColumns();
        int rowHeight = pageHeight / totalRows;

        int iconWidth = columnWidth * 4 / 5;
        // The label height is subtracted from the row, so a 290 px row with a 40 px label leaves a
        // 250 px icon height.
        int iconHeight = (int) (rowHeight - labelHeight);

        //#########APP ADAPTER INITIALIZATION#########
        //Calculate the number of items to be cached
        final int cacheSize = gridConfig.getCellsPerPage() * getResources().getInteger(R.integer.cached_pages);
        appManager.initializeCache(cacheSize, iconWidth, iconHeight);
        dragController.changeRecyclerSize(columnWidth, rowHeight);


        // Widgets are told after all grid sizes are set.
        widgetManager.onContainerSizeSettled();
    }


    public void onAppsInstalled(List<AppData.AppDataStatic> apps) {
        // Raised even before apps load so the loader can notice installs; empty lists change
        // nothing.
        dataChanged = true;
        if (!appsLoaded || apps.size() < 1)
            return;
        // Adds all the new apps
        if (appAdapter != null) {
            // Only the grid receives new apps; the indicator is recounted afterwards because added
            // apps can change the page count.
            appAdapter.onAppsInstalled(apps);
        }
        for (AppData.AppDataStatic app : apps) {
            Log.d(LOG_KEY, "onAppInstalled: " + app);
        }

        //Changes the layout if needed
        onIndexSettled(pagingRecycler.getPageCount());
    }

    public void onAppsUninstalled(AppManager.UninstallPayload payload) {
        dataChanged = true;
        // Same early exit as onAppsInstalled for unloaded apps or an empty payload.
        if (!appsLoaded || payload.getApps().size() < 1)
            return;

        //Updates the folders to remove the references
        dragController.onAppsUninstalled(payload);
        footerAdapter.onAppsUninstalled(payload);
        if (appAdapter != null) {
            appAdapter.onAppsUninstalled(payload);
        }

        for (AppData.AppDataStatic app : payload.getApps()) {
            Log.d(LOG_KEY, "onAppUninstalled: " + app);
            appManager.getIconCache().invalidate(app);
        }
        //Changes the layout if needed
        onIndexSettled(pagingRecycler.getPageCount());
    }

    /**
     * Handles the changes to the apps content
     *
     * @param appsUpdated the list of the updated apps
     */
    public void onAppsUpdated(List<AppData.AppDataStatic> appsUpdated) {
        dataChanged = true;
        // Same early exit as onAppsInstalled for unloaded apps or an empty list.
        if (!appsLoaded || appsUpdated.size() < 1)
            return;

        //Updates the cached apps
        for (AppData.AppDataStatic app : appsUpdated) {
            Log.d(LOG_KEY, "onAppUpdated: " + app);
            // Cached icons are invalidated first, then the dock, folders and grid are refreshed
            // with the new data.
            appManager.getIconCache().invalidate(app);
        }
        //Updates the footer & apps
        footerAdapter.onAppsUpdated(appsUpdated);

        dragController.onAppsUpdated(appsUpdated);
        if (appAdapter != null) {
            appAdapter.onAppsUpdated(appsUpdated);
        }
        //Changes the layout if needed
        onIndexSettled(pagingRecycler.getPageCount());
    }

    /**
     * Called when the current page changes
     */
    @Override
    public void onIndexChanged(int page) {
        // Page 0 of the combined index is the widget page: opening it logs an Answers content-view
        // event and leaves icon edit mode.
        if (page == 0) {
            com.crashlytics.android.answers.Answers tracker = com.crashlytics.android.answers.Answers.getInstance();
            com.crashlytics.android.answers.ContentViewEvent event = new com.crashlytics.android.answers.ContentViewEvent();
            event.putContentName("Widget View");
            event.putContentType("Open");
            tracker.logContentView(event);
            if (layoutEditController.isEditMode()) {
                layoutEditController.stop();
            }
        }
        pageIndicator.setSelection(page);
    }

    class ReimmerseRunnable implements Runnable {
        private ReimmerseRunnable() {
        }

        @Override
        public void run() {
            // Re-checks the flag at run time, so a cancelled re-entry does nothing.
            if (reimmersePending)
                enterImmersiveMode();
        }
    }

    void enterImmersiveMode() {
        // Replaces the whole flag set: hides navigation and lays content out under both bars with
        // stable insets; plain IMMERSIVE, not sticky, means a swipe brings the bars back until
        // this runs again.
        final int immersiveFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(immersiveFlags);
    }

    protected void makeStatusBarTransparent() {
        // Window.setStatusBarColor exists from API 21 (Lollipop); older versions keep the theme's
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
}
