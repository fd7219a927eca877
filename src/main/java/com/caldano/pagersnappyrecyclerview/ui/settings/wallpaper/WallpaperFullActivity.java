/*
 * Shows a pager of the wallpapers passed in the launching intent and, when the select button is
 * clicked, saves the chosen one in two background loader passes: first the full image, then its
 * blurred version. A click checks the storage permission, starts the loading animation set and
 * launches loader 0. When that pass succeeds, onLoadFinished chains loader 1 for the blur, and
 * when the blur succeeds the saving layout slides off screen, whose end finishes the activity with
 * a saved flag. A failed pass of either kind finishes it at once with an error flag. The
 * animations are built once, after the first layout pass, and are shared by the click path and the
 * loader callbacks.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper;

import android.support.v4.content.Loader;
import android.support.v4.content.PermissionChecker;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldano.pagersnappyrecyclerview.ads.AdManager;
import com.caldano.pagersnappyrecyclerview.util.StoragePermissions;
import com.caldano.pagersnappyrecyclerview.util.DisplayUtils;
import com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper.adapters.ViewPagerWallpaperAdapter;
import com.tenstudio.launcher.R;

import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class WallpaperFullActivity extends AppCompatActivity implements View.OnClickListener,
        ViewPagerWallpaperAdapter.ViewPagerWallpaperAdapterListener, LoaderManager.LoaderCallbacks<WallpaperSaveTask.SaveResult> {

    private static final int REQUEST_CODE_PERMISSION = 40;
    private RelativeLayout savingWallpaperLayout;
    private ViewPager pager;
    private ViewPagerWallpaperAdapter wallpaperPagerAdapter;
    /**
     * Page index the pager opens on, read from the intent extras in onCreate.
     */
    private int currentPosition;
    private View tintView;
    private TextView selectWallpaperButton;
    /**
     * Slide-off animation of the saving layout, built by initSavedAnimation; its end finishes the
     * activity as saved.
     */
    private ValueAnimator swipeDownSavingWallpaperLayout;
    /**
     * Button swipe-down followed by the tint fade and saving-layout entrance, built by
     * initSwipeDownAnimation and started when a save begins.
     */
    private AnimatorSet loadingAnimationSet;
    private Target wallpaperTarget;
    private Target blurTarget;
    private List<WallpaperData> list;
    LoaderLayout loadingView;
    /**
     * Page captured at click time; saveWallpaperBitmap reads it, so a save retried after the
     * permission prompt still uses the page that was clicked.
     */
    int position;

    private AdManager interstitialAdsHelper;

    /**
     * Bundle.getInt yields 0 when the key is absent, so a missing extra opens the first page.
     */
    private int getCurrentPosition(final Bundle bundle) {
        return bundle.getInt("ios.current.item");
    }

    /**
     * A missing wrapper gives an empty list, so the pager gets no pages instead of a null list.
     */
    private List<WallpaperData> getWallpaperList(Bundle bundle) {
        WallpaperDataWrapper wrapper = bundle.getParcelable("ios.wallpaper.list");

        if (wrapper != null) {
            return wrapper.getList();
        } else {
            return new ArrayList<>();
        }
    }

    private void initViewPager() {
        pager = findViewById(R.id.viewPager_wallpaper);
        wallpaperPagerAdapter = new ViewPagerWallpaperAdapter(this, this.list);
        wallpaperPagerAdapter.setViewPagerWallpaperAdapterListener(this);
        pager.setAdapter(wallpaperPagerAdapter);

        // Set before the page change listener is attached, so selecting the initial page does not
        // reach onPageSelected below.
        pager.setCurrentItem(currentPosition);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // A page with no view tagged by its position is not on screen yet, so the loading
                // message is shown until the adapter listener calls imageOnSuccess to hide it or
                // imageOnError to show the error.
                if (pager.findViewWithTag(position) == null) {
                    showLoaderLayout();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Starts the save loader with the given id, passing the data and type in the args bundle that
     * onCreateLoader unpacks; initLoader reuses a loader that already exists under that id, and
     * the callers use id 0 for the full image and id 1 for the blur.
     */
    private void saveWall(WallpaperData data, WallpaperType type, int loaderId) {
        if (data == null) {
            Log.e("WallFullAct", "saveWall: passed null to saveWall, ignoring");
            return;
        }

        final Bundle args = new Bundle();
        args.putParcelable("DATA", data);
        args.putSerializable("TYPE", type);
        LoaderManager lm = getSupportLoaderManager();
        lm.initLoader(loaderId, args, this);
    }

    /**
     * Both outcomes return RESULT_OK, so the caller can tell success from failure only by which
     * boolean extra is set.
     */
    public void finishActivity(boolean saved) {
        if (saved) {
            Intent intent = new Intent();
            intent.putExtra("wallpaper.result.extra.save", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("wallpaper.result.extra.error", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Drops the last four characters, e.g. "sky.jpg" (7 chars) gives substring(0, 3) = "sky"; null
     * and empty strings come back unchanged, while a non-empty string shorter than four characters
     * makes substring throw.
     */
    public String getName(String path) {
        if (path != null && path.length() > 0) {
            return path.substring(0, path.length() - 4);
        }
        return path;
    }

    public void hideLoaderLayout() {
        loadingView.hideLoadingMessage();
    }

    @Override
    public void imageOnError() {
        showErrorLayout();
    }

    @Override
    public void imageOnSuccess() {
        hideLoaderLayout();
    }

    public void initLoaderLayout() {
        loadingView = findViewById(R.id.activity_wallpaper_big_image_loader_layout);
    }

    /**
     * Builds, without starting, the slide that moves the saving layout from its current top to 200
     * pixels below the window, after a 100 ms delay and over 1000 ms on an accelerating curve.
     */
    public void initSavedAnimation() {
        RelativeLayout.LayoutParams savingWallpaperLayoutLayoutParams = (RelativeLayout.LayoutParams) savingWallpaperLayout.getLayoutParams();
        final int windowHeight = DisplayUtils.getDisplayHeight(getWindowManager().getDefaultDisplay());
        final int topMargin = savingWallpaperLayout.getTop();
        this.swipeDownSavingWallpaperLayout = ValueAnimator.ofInt(this.savingWallpaperLayout.getTop(), windowHeight + 200);
        this.swipeDownSavingWallpaperLayout.setStartDelay(100);
        this.swipeDownSavingWallpaperLayout.setInterpolator(new AccelerateInterpolator(2.0f));
        this.swipeDownSavingWallpaperLayout.setDuration(1000);
        swipeDownSavingWallpaperLayout.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                // The bottom margin is the window height minus the layout's current bottom minus
                // how far the top has moved, e.g. window 2000, bottom 1000, start top 800 and
                // value 900 give 2000 - 1000 - 100 = 900.
                savingWallpaperLayoutLayoutParams.setMargins(savingWallpaperLayout.getLeft(),
                        value, 0, windowHeight - savingWallpaperLayout.getBottom() - (value - topMargin));
                savingWallpaperLayout.setLayoutParams(savingWallpaperLayoutLayoutParams);
            }
        });
        swipeDownSavingWallpaperLayout.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {

            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                // Finishing here means the saved result reaches the caller only after the slide
                // has played out.
                finishActivity(true);
            }

            @Override
            public void onAnimationCancel(final Animator animator) {

            }

            @Override
            public void onAnimationRepeat(final Animator animator) {

            }
        });
    }

    /**
     * Builds the save-in-progress sequence: the select button slides down off screen, then the
     * tint fades in while the saving layout moves into view.
     */
    public void initSwipeDownAnimation() {
        final RelativeLayout.LayoutParams selectWallpaperLayoutParams = (RelativeLayout.LayoutParams) selectWallpaperButton.getLayoutParams();
        final int windowWidth = DisplayUtils.getDisplayWidth(this);
        final int windowHeight = DisplayUtils.getDisplayHeight(getWindowManager().getDefaultDisplay());
        final int topMargin = selectWallpaperButton.getTop();
        ValueAnimator swipeDownAnimation = ValueAnimator.ofInt(this.selectWallpaperButton.getTop(), windowHeight + 200);
        swipeDownAnimation.setStartDelay(100);
        swipeDownAnimation.setInterpolator(new AccelerateInterpolator(2.0f));
        swipeDownAnimation.setDuration(1000);
        swipeDownAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                selectWallpaperLayoutParams.setMargins(selectWallpaperButton.getLeft(),
                        value, windowWidth - selectWallpaperButton.getRight(), windowHeight - selectWallpaperButton.getBottom() - (value - topMargin));
                selectWallpaperButton.setLayoutParams(selectWallpaperLayoutParams);
            }
        });

        RelativeLayout.LayoutParams savingWallpaperLayoutLayoutParams = (RelativeLayout.LayoutParams) savingWallpaperLayout.getLayoutParams();
        int finalLoaderY = savingWallpaperLayout.getMeasuredHeight();
        // Animates the bottom margin from 0 up to half the window height minus half the layout
        // height, e.g. window 2000 and layout 200 end at 900.
        ValueAnimator loadingAnimation = ValueAnimator.ofInt(0, windowHeight / 2 - finalLoaderY / 2);
        loadingAnimation.setInterpolator(new DecelerateInterpolator());
        loadingAnimation.setDuration(1000);
        loadingAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
                // The saving layout stays hidden until this part of the sequence actually begins.
                savingWallpaperLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
        loadingAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                savingWallpaperLayoutLayoutParams.setMargins(savingWallpaperLayout.getLeft(), 0,
                        windowWidth - savingWallpaperLayout.getRight(), value);
                savingWallpaperLayout.setLayoutParams(savingWallpaperLayoutLayoutParams);
            }
        });

        // Visible from here on but still at alpha 0 from onCreate; the grey-out below raises it to
        // 0.7 over 500 ms.
        tintView.setVisibility(View.VISIBLE);

        ValueAnimator greyOutAnimation = ValueAnimator.ofFloat(0f, 0.7f);
        greyOutAnimation.setDuration(500);
        greyOutAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();
                tintView.setAlpha(value);
            }
        });

        // The fade and the layout move start together, and the outer set runs them only after the
        // button swipe (100 ms delay plus 1000 ms) has ended.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(greyOutAnimation, loadingAnimation);

        this.loadingAnimationSet = new AnimatorSet();
        this.loadingAnimationSet.playSequentially(swipeDownAnimation, set);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_wallpaper_big_image_select_button) {
            // Captures the page before any permission prompt, so the save targets the page shown
            // at click time.
            position = this.pager.getCurrentItem();
            saveWallpaper();
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_big_image);
        Bundle bundle = this.getIntent().getExtras();
        initLoaderLayout();
        currentPosition = getCurrentPosition(bundle);
        list = getWallpaperList(bundle);
        tintView = findViewById(R.id.activity_wallpaper_tint_view);
        // the tint view starts fully transparent
        tintView.setAlpha(0f);
        tintView.setBackgroundColor(Color.BLACK);
        initViewPager();
        savingWallpaperLayout = findViewById(R.id.activity_wallpaper_big_save_progress_bar);
        selectWallpaperButton = findViewById(R.id.activity_wallpaper_big_image_select_button);
        selectWallpaperButton.setOnClickListener(this);
        // the animations start from the laid-out positions, so build them after the first layout
        selectWallpaperButton.post(new Runnable() {
            @Override
            public void run() {
                initSwipeDownAnimation();
                initSavedAnimation();
            }
        });
        interstitialAdsHelper = new AdManager(this, "YOUR_FACEBOOK_PLACEMENT_ID", "YOUR_ADMOB_AD_UNIT_ID");
        interstitialAdsHelper.loadFacebookAd();
    }

    @Override
    public Loader<WallpaperSaveTask.SaveResult> onCreateLoader(int id, Bundle args) {
        // Every loader started by saveWall carries args with DATA and TYPE; a null bundle is
        // rejected.
        if (args == null) {
            throw new IllegalArgumentException("Expecting non-null args.");
        }
        final WallpaperData data = args.getParcelable("DATA");
        final WallpaperType type = (WallpaperType) args.getSerializable("TYPE");

        return new WallpaperSaveTask(this, data, type);

    }

    @Override
    protected void onDestroy() {
        // Releases the interstitial helper created in onCreate.
        if (interstitialAdsHelper != null) {
            interstitialAdsHelper.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 222 is handled; a grant runs saveWallpaper again with the page stored
        // in position, while a denial or an empty result array shows a toast.
        if (requestCode == 222) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveWallpaper();
                return;
            }
            Toast.makeText(this, "Storage permission required to set wallpaper.", Toast.LENGTH_SHORT).show();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void saveBlurBitmap(WallpaperData wallpaperData) {
        saveWall(wallpaperData, WallpaperType.BLUR, 1);
    }

    public void saveWallpaper() {
        // With the permission held, the animation and the first loader pass start together and
        // overlap; otherwise only the permission request is made and saving waits for
        // onRequestPermissionsResult.
        int permissionCheck = PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            startLoadingAnimationSet();
            saveWallpaperBitmap();
        } else {
            StoragePermissions.requestStorage(this);
        }
    }

    public void saveWallpaperBitmap() {
        final WallpaperData wallpaper = list.get(position);

        // Loader id 0 handles the full-size image; its success triggers the blur pass.
        saveWall(wallpaper, WallpaperType.WALLPAPER, 0);
    }

    public void showErrorLayout() {
        loadingView.showErrorMessage();
    }

    public void showLoaderLayout() {
        loadingView.showLoadingMessage();
    }

    public void startLoadingAnimationSet() {
        this.loadingAnimationSet.start();
    }

    /**
     * Defers the slide-off until the loading set ends; used when the blur pass finishes while that
     * set is still playing.
     */
    public void startSavedAnimation() {
        this.loadingAnimationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {

            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                swipeDownSavingWallpaperLayout.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void startSavedAnimationImmediately() {
        this.swipeDownSavingWallpaperLayout.start();
    }

    /**
     * Selects which URL and file name the save task uses and which step onLoadFinished takes next.
     */
    enum WallpaperType {
        WALLPAPER,
        BLUR
    }

    @Override
    public void onLoadFinished(Loader<WallpaperSaveTask.SaveResult> loader, WallpaperSaveTask.SaveResult result) {
        // A failed pass of either type ends the activity with the error flag, so the blur pass
        // never starts after a failed first pass.
        if (!result.result) {
            finishActivity(false);
            return;
        }

        if (result.type == WallpaperType.WALLPAPER) {
            // Chains the blur pass with the data that the successful first pass handed back.
            saveBlurBitmap(result.wallpaperData);
        } else if (result.type == WallpaperType.BLUR) {
            // If the loading set is no longer running, the slide starts now; otherwise it is
            // queued to start when that set ends.
            if (!loadingAnimationSet.isRunning()) {
                startSavedAnimationImmediately();
            } else {
                startSavedAnimation();
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<WallpaperSaveTask.SaveResult> loader) {

    }
}
