/*
 * Shows preloaded wallpapers in a grid backed by WallpapersAdapter, using data fetched through
 * GetWallpaperData. onCreate builds the adapter and starts the fetch. The start callback shows an
 * indeterminate dialog, and the loaded callback hands the list to the adapter and opens a progress
 * dialog that onImageLoaded advances as thumbnails finish. Failures dismiss the dialogs and offer
 * a snackbar retry, as does swipe-to-refresh. Tapping an item opens WallpaperFullActivity with the
 * list and index, and onActivityResult reports save success or error. isRunning, toggled in
 * onResume and onPause, decides whether the loading dialog may be shown.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldano.pagersnappyrecyclerview.ads.AdManager;
import com.caldano.pagersnappyrecyclerview.ui.settings.PremiumTier;
import com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper.adapters.WallpapersAdapter;
import com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper.network.GetWallpaperData;
import com.caldano.pagersnappyrecyclerview.util.DisplayUtils;
import com.tenstudio.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class PreloadedWallpapersActivity extends AppCompatActivity
        implements WallpapersAdapter.WallpapersAdapterListener,
        GetWallpaperData.WallpaperDataLoadedListener, SwipeRefreshLayout.OnRefreshListener {

    public static final int VERTICAL_SPACING = 4;
    public static final int HORIZONTAL_SPACING = 4;
    public static final int WALLPAPER_REQUEST_CODE = 1986;
    private List<WallpaperData> list = new ArrayList<>();
    private WallpapersAdapter wallpapersAdapter;
    private GetWallpaperData getWallpaperData;
    private GridView wallpapersGridView;
    private Display defaultDisplay;
    private MaterialDialog materialDialog;
    private MaterialDialog materialDialogLoadData;
    private PremiumTier wallpaperResource;
    private int visibleItems = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isRunning = false;
    private AdManager interstitialAdsHelper;

    /**
     * Half the visible display width minus 8 dp, turned into pixels by DisplayUtils. For example,
     * a visible width of 1080 px gives 540 px minus the pixel size of 8 dp.
     */
    public int calculateImageWidth(DisplayMetrics dm) {
        return DisplayUtils.getVisibleWidth(defaultDisplay) / 2 - DisplayUtils.dpToPx(8);
    }

    public void dismissMaterialDialog() {
        // material dialog
        if (materialDialog != null && !PreloadedWallpapersActivity.this.isFinishing()) {
            try {
                materialDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and the request code is checked only after
        // that.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == WALLPAPER_REQUEST_CODE) {
            // when wallpaper saves successfully
            if (data.getBooleanExtra("wallpaper.result.extra.save", false)) {
                new MaterialDialog.Builder(PreloadedWallpapersActivity.this)
                        .content("Wallpaper saved successfully")
                        .positiveText("OK")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
            // Checked separately from the save flag, so if both extras are true both dialogs are
            // shown.
            if (data.getBooleanExtra("wallpaper.result.extra.error", false)) {
                new MaterialDialog.Builder(PreloadedWallpapersActivity.this)
                        .title("Error")
                        .content("Error when saving wallpaper")
                        .positiveText("OK")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_wallpapers);

        // getting display
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        defaultDisplay = windowManager.getDefaultDisplay();

        // getting display metrics
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // The tier is fixed here; it selects what GetWallpaperData loads and which case runs in
        // onWallpaperItemClick.
        wallpaperResource = PremiumTier.STANDARD;

        // swipe to refresh
        swipeRefreshLayout = findViewById(R.id.preloaded_wallpapers_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // wallpapers adapter
        wallpapersAdapter = new WallpapersAdapter(calculateImageWidth(dm), list);
        wallpapersAdapter.setWallpapersAdapterListener(this);

        getWallpaperData = new GetWallpaperData(wallpaperResource);
        getWallpaperData.setWallpaperDataLoadedListener(this);
        // The refresh layout and adapter are created above because the load callbacks use both.
        getWallpaperData.getData();

        wallpapersGridView = findViewById(R.id.preloaded_wallpapers_grid_view);
        wallpapersGridView.setVerticalScrollBarEnabled(false);
        wallpapersGridView.setAdapter(wallpapersAdapter);
        wallpapersGridView.setHorizontalSpacing(DisplayUtils.dpToPx(HORIZONTAL_SPACING));
        wallpapersGridView.setVerticalSpacing(DisplayUtils.dpToPx(VERTICAL_SPACING));

        // number of items visible at once (vertical view) - for progress bar
        visibleItems = 5;

        // item click listener
        wallpapersGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onWallpaperItemClick(position);
            }
        });

        ViewCompat.setNestedScrollingEnabled(wallpapersGridView, true);

        // Lets onWallpaperDataStartLoading show its dialog from here on.
        setActivityIsRunning();

        interstitialAdsHelper = new AdManager(this,"YOUR_FACEBOOK_PLACEMENT_ID","YOUR_ADMOB_AD_UNIT_ID"
        );

    }

    @Override
    protected void onDestroy() {
        if (interstitialAdsHelper != null) {
            interstitialAdsHelper.release();
        }

        super.onDestroy();
    }

    @Override
    public void onImageLoaded() {
        // one completed, progress bar updates
        if (materialDialog != null) {
            // Progress moves only while below the maximum and at most visibleItems.
            if (materialDialog.getCurrentProgress() != materialDialog.getMaxProgress()
                    && materialDialog.getCurrentProgress() <= visibleItems) {
                materialDialog.incrementProgress(1);
            }
            // The dialog closes once progress reaches the smaller of its maximum and the item
            // count. With a maximum of 5 and 3 items, it closes after the third image; with 20
            // items, it closes after the fifth.
            if (materialDialog.getCurrentProgress() >= Math.min(materialDialog.getMaxProgress(), wallpapersAdapter.getCount())) {
                dismissMaterialDialog();
            }
        }
    }

    @Override
    public void onImageLoadingError() {
        Log.e("Wallpaper", "onImageLoadingError: ");
        dismissMaterialDialog();
        showErrorSnackBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        setActivityIsNotRunning();
    }

    @Override
    public void onRefresh() {
        // Restarts the fetch; the start callback then shows the loading dialog and refresh
        // indicator.
        getWallpaperData.getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setActivityIsRunning();
    }

    @Override
    public void onWallpaperDataLoaded(List<WallpaperData> list) {
        // A result that arrives after the activity is destroyed is dropped, so no dialog is built
        // on a dead window.
        if (!isDestroyed()) {
            if (materialDialogLoadData != null) {
                materialDialogLoadData.dismiss();
            }
            // material dialog
            materialDialog = new MaterialDialog.Builder(PreloadedWallpapersActivity.this)
                    .title("Loading images")
                    .content("Downloading images")
                    .progress(false, visibleItems, false)
                    .show();
            // this.list is what onWallpaperItemClick passes on, so it is replaced here, but only a
            // non-null list is given to the adapter.
            this.list = list;
            if (this.list != null) {
                wallpapersAdapter.setList(list);
            }
            swipeRefreshLayout.setRefreshing(false);
            // The ad is requested only after data has loaded successfully.
            interstitialAdsHelper.loadFacebookAd();
        }
    }

    @Override
    public void onWallpaperDataStartLoading() {
        // While paused, neither the dialog nor the refresh indicator is shown for this load.
        if (isRunning) {
            // progress(true, ...) makes an indeterminate spinner; the loaded and failure callbacks
            // dismiss it.
            materialDialogLoadData = new MaterialDialog.Builder(PreloadedWallpapersActivity.this)
                    .title("Loading data")
                    .progress(true, 100, false)
                    .show();
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    public void onWallpaperItemClick(final int position) {
        Intent i = new Intent(PreloadedWallpapersActivity.this, WallpaperFullActivity.class);


        // Both tiers send the whole list wrapped in WallpaperDataWrapper plus the tapped index,
        // and any other value launches nothing. The result returns through onActivityResult under
        // WALLPAPER_REQUEST_CODE.
        switch (wallpaperResource) {
            case STANDARD:
                i.putExtra("ios.wallpaper.list", new WallpaperDataWrapper(this.list));
                i.putExtra("ios.current.item", position);
                startActivityForResult(i, WALLPAPER_REQUEST_CODE);
                break;
            case PREMIUM:
                i.putExtra("ios.wallpaper.list", new WallpaperDataWrapper(this.list));
                i.putExtra("ios.current.item", position);
                startActivityForResult(i, WALLPAPER_REQUEST_CODE);
                break;
            default:
                break;
        }


    }

    @Override
    public void onWallpaperLoadFailure(Throwable throwable) {
        Log.e("Wallpaper", "onWallpaperLoadFailure: " + throwable.getMessage());
        // Runs the same cleanup as the loaded path, closing both dialogs and the refresh
        // indicator, then offers a retry.
        if (!isDestroyed()) {
            if (materialDialogLoadData != null) {
                materialDialogLoadData.dismiss();
            }
            swipeRefreshLayout.setRefreshing(false);
            dismissMaterialDialog();
            showErrorSnackBar();
        }
    }

    public void setActivityIsNotRunning() {
        isRunning = false;
    }

    public void setActivityIsRunning() {
        isRunning = true;
    }

    public void showErrorSnackBar() {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.activity_settings_wallpaper_coordinate_layout),
                        "CONNECTION ERROR",
                        Snackbar.LENGTH_LONG);
        // The retry turns on the refresh indicator itself before refetching, since
        // onWallpaperDataStartLoading shows it only while the activity is running.
        snackbar.setAction("REFRESH", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.setRefreshing(true);
                getWallpaperData.getData();
            }
        });
        snackbar.show();
    }
}
