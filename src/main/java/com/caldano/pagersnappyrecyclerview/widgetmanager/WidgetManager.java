/*
 * Places saved app widgets in a scrolling container and handles web search and edit-mode entry.
 * onContainerSizeSettled must run first: it sets columnWidth and marks the container ready, and
 * only then does addAllWidgets read saved items from the database and add a host view for each.
 * Host views occupy the container's children from index 2 up to, but not including, the last
 * child, kept in the same order as the widgets list. onPackageRemoved and clearWidgets depend on
 * that layout. Package tags set on the views connect removed packages to the views to drop.
 */
package com.caldano.pagersnappyrecyclerview.widgetmanager;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.caldano.pagersnappyrecyclerview.MainLauncherActivity;
import com.caldano.pagersnappyrecyclerview.ads.AdManager;
import com.caldano.pagersnappyrecyclerview.appmanager.AppManager;
import com.tenstudio.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class WidgetManager implements View.OnClickListener, AppManager.PackageInstallationCallback {
    private static final String TAG = "WidgetManager";

    private static final int STATE_READY = 1;
    private static final int STATE_NOT_READY = 0;
    private final NestedScrollView container;
    private final LinearLayout widgetContainer;
    private final MainLauncherActivity activity;

    /**
     * Stays NOT_READY until the container has a positive measured width. Until then, addAllWidgets
     * throws.
     */
    private int containerState = STATE_NOT_READY;
    private final AppWidgetManager appWidgetManager;

    /**
     * Index i here matches child i + 2 of widgetContainer, because both are appended together in
     * addWidgetView.
     */
    private List<WidgetItem> widgets = new ArrayList<>();

    private final WidgetHost widgetHost;
    /**
     * Width of one grid column in pixels. It is also used as the height of one row, so grid cells
     * are square.
     */
    private int columnWidth;
    private AdManager interstitialAd;
    private RelativeLayout editButton;
    public final EditText searchEditText;
    private final ImageView searchImageView;

    @Deprecated
    Button doneButton;
    private final WidgetDatabaseHelper widgetRepository;

    public WidgetManager(MainLauncherActivity activity, NestedScrollView container) {
        this.container = container;
        widgetContainer = container.findViewById(R.id.layWidgetContainer);
        editButton = container.findViewById(R.id.btnWidgetEdit);
        editButton.setOnClickListener(this);
        searchEditText = container.findViewById(R.id.search_edittext);
        searchEditText.setCursorVisible(false);
        // Only the IME Done action runs a search and consumes the event. Other actions return
        // false, so default handling still applies.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            boolean consumed = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                searchEditText.setCursorVisible(false);
                searchWeb();
                consumed = true;
            }
            return consumed;
        });
        searchImageView = container.findViewById(R.id.search_imageview);
        searchImageView.setOnClickListener(view -> {
            searchWeb();
        });

        this.activity = activity;
        appWidgetManager = AppWidgetManager.getInstance(activity.getApplicationContext());
        widgetHost = new WidgetHost(activity.getApplicationContext(), R.id.APPWIDGET_HOST_ID);
        widgetRepository = new WidgetDatabaseHelper(activity);
    }

    private void addAllWidgets() {
        if (containerState == STATE_NOT_READY) {
            // Throws instead of adding views, because widget sizes would otherwise use a
            // columnWidth of 0.
            throw new IllegalStateException("Container size is invalid, have you called notifyContainersSizeSettled() ?");
        }
        List<WidgetItem> widgetItems = widgetRepository.readSavedWidgets();
        for (WidgetItem widgetItem : widgetItems) {
            addWidgetView(widgetItem);
        }
    }

    private void clearWidgets() {
        widgetHost.clearHost();
        widgets.clear();
        // Keeps the first two children and the last one and removes everything between. With 7
        // children, it removes 4 views starting at index 2.
        widgetContainer.removeViews(2, widgetContainer.getChildCount() - 3);
        addAllWidgets();
    }

    final void searchWeb() {
        // The query text is appended to the URL as typed, and the field is cleared after the
        // browser intent starts.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/#q=" + searchEditText.getText()));
        activity.startActivity(intent);
        searchEditText.setText("");
    }

    List<WidgetProviderItem> loadWidgets() {
        return widgetRepository.loadWidgets(activity, appWidgetManager);
    }

    public void onContainerSizeSettled() {
        if (container.getMeasuredWidth() > 0) {
            containerState = STATE_READY;
            // The width comes from the layout params, not from the measured width checked above.
            // Example: a width of 1080 and 4 columns give a columnWidth of 270.
            int containerWidth = container.getLayoutParams().width;
            int columnCount = activity.getResources().getInteger(R.integer.widget_cell_columns_count);
            columnWidth = containerWidth / columnCount;
            addAllWidgets();
        } else {
            Crashlytics.log(Log.ERROR, TAG, "notifyContainerSizeSettled: tried to prepare widget manager, but container size was not properly set up");
        }
    }

    public void destroyAds() {
        if (interstitialAd != null)
            interstitialAd.release();
    }

    private void addWidgetView(WidgetItem widgetItem) {
        AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(widgetItem.getWidgetId());
        // A saved id with no provider info gets no view and is not added to widgets, so the list
        // stays in step with the children.
        if (appWidgetInfo == null) {
            Crashlytics.log("internalAddWidgetView appWidgetInfo!=null");
            return;
        }
        AppWidgetHostView appWidgetHostView = widgetHost.createView(activity.getApplicationContext(), widgetItem.getWidgetId(), appWidgetInfo);
        appWidgetHostView.setAppWidget(widgetItem.getWidgetId(), appWidgetInfo);
        ComponentName componentName = appWidgetInfo.provider;
        if (componentName != null)
            appWidgetHostView.setTag(componentName.getPackageName());
        int widgetWidth = computeWidth(widgetItem, appWidgetInfo);
        int widgetHeight = computeHeight(widgetItem, appWidgetInfo);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widgetWidth, widgetHeight);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Inserting at childCount - 1 keeps the last child last, below every widget.
        widgetContainer.addView(appWidgetHostView, widgetContainer.getChildCount() - 1, layoutParams);
        widgets.add(widgetItem);
    }

    private int computeWidth(WidgetItem widgetItem, AppWidgetProviderInfo appWidgetInfo) {

        // A column count of 0 means full width.
        if (widgetItem.getColumn() == 0)
            return LinearLayout.LayoutParams.MATCH_PARENT;
        return widgetItem.getColumn() * columnWidth;

    }

    public void onPackageRemoved(String packageName) {
        widgetRepository.removeWidgetsForPackage(packageName);
        //clear the containers
        for (int childIndex = 2; childIndex < widgetContainer.getChildCount() - 1; childIndex++) {
            AppWidgetHostView view = (AppWidgetHostView) widgetContainer.getChildAt(childIndex);
            Object widgetProvider = view.getTag();
            if (packageName.equals(widgetProvider)) {
                // Index childIndex - 2 relies on the widgets list matching the child order.
                widgets.remove(childIndex - 2);
                widgetContainer.removeViewAt(childIndex);
                widgetHost.deleteAppWidgetId(view.getAppWidgetId());
                // the next child moved into this index
                childIndex--;
            }
        }
    }

    private int computeHeight(WidgetItem widgetItem, AppWidgetProviderInfo appWidgetInfo) {

        if (widgetItem.getRow() == 0) {
            // With row 0, the height is the provider's minHeight plus 60dp converted to pixels. At
            // density 2 with a minHeight of 200, that gives 200 + 120 = 320. The compound +=
            // truncates the float sum to an int.
            int defaultHeight = 60;
            int height = appWidgetInfo != null ? appWidgetInfo.minHeight : 0;
            height += defaultHeight * activity.getResources().getDisplayMetrics().density;
            return height;
        }
        return widgetItem.getRow() * columnWidth;
    }

    public void startHosting() {
        Log.d(TAG, "onStart: start listening");
        try {
            widgetHost.startListening();
        } catch (Resources.NotFoundException ignored) {
        }
    }

    @Override
    public void onPackageAdded(String packageName) {
    }

    public void stopHosting() {
        Log.d(TAG, "onStop: stop listening");
        try {
            widgetHost.stopListening();
        } catch (Resources.NotFoundException e) {
        }
    }

    public void exitEditMode() {
        // Clears fullscreen, then rebuilds every widget view from the saved list.
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        clearWidgets();
    }

    @Override
    public void onClick(View view) {
        // This branch runs only when the clicked view is the deprecated doneButton. It deletes the
        // host ids, saves null, and rebuilds. Any other click, such as the edit button, opens the
        // editor.
        if (view == doneButton) {
            for (WidgetItem widget : widgets) {
                widgetHost.deleteAppWidgetId(widget.getWidgetId());
            }
            widgetRepository.saveWidgets(null);
            clearWidgets();
        } else {
            interstitialAd = new AdManager(activity, "YOUR_FACEBOOK_PLACEMENT_ID", "YOUR_ADMOB_AD_UNIT_ID");
            // A new ad manager is created and starts loading on every edit click.
            interstitialAd.loadFacebookAd();
            // The editor fragment is added only if none is already shown, with a back stack entry
            // so Back closes it.
            if (activity.getWidgetFragment() == null) {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.stay, R.anim.stay, R.anim.slide_out_bottom);
                ft.replace(R.id.layWidgetEditContainer, WidgetEditorFragment.newInstance(), WidgetEditorFragment.TAG);
                ft.addToBackStack("BackStack");
                ft.commit();
            }
        }
    }

    @Override
    public void onPackageChanged(String packageName) {
    }

    WidgetHost getWidgetHost() {
        return this.widgetHost;
    }

    void setWidgets(List<WidgetProviderItem> widgets) {
        widgetRepository.saveWidgets(widgets);
    }
}
