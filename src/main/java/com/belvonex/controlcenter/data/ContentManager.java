package com.belvonex.controlcenter.data;

import android.content.Context;
import android.util.Log;

import com.belvonex.controlcenter.network.ApiClient;
import com.belvonex.controlcenter.model.AdItem;
import com.belvonex.controlcenter.selection.SelectableItem;
import com.belvonex.controlcenter.storage.CacheStore;

import java.util.List;

/**
 * Rotates through the cached banner items with one item selected at a time. The selection and the
 * impression counter are saved in CacheStore, so the rotation carries on across restarts. Data
 * comes from the network once the cache is older than six hours, and from the cache otherwise.
 */
public class ContentManager {

    /**
     * {@link String} name of the class
     */
    private String tag = ContentManager.class.getSimpleName();

    public interface OnDataReadyListener {

        /**
         * Called when data are ready
         * @param selectableItem {@link SelectableItem} ready for use
         */
        void onDataReady(SelectableItem selectableItem);
    }

    /**
     * {@link OnDataReadyListener} notified on data if ready
     */
    private OnDataReadyListener listener;

    /**
     * Index of the current cycle
     */
    private int index;

    /**
     * Application's {@link Context}
     */
    Context context;

    /**
     * Initialize {@link ContentManager}
     * @param context {@link Context} needed to obtain data from API
     */
    private ContentManager(Context context) {
        this.context = context;
    }

    /**
     * Notify {@link #listener} of current {@link SelectableItem}
     * @param items Items containing one previously selected
     */
    private void notifyListener(List<SelectableItem> items) {
        // A null or empty list never reaches the listener. The listener is always set in start
        // before any path gets here.
        if (items != null && !items.isEmpty()) {
            // Impression counter example: at 0 the current item is delivered and the counter
            // becomes 1. At 1 it is delivered again and the counter becomes 2. At 2 the selection
            // advances, the next item is delivered and the counter goes back to 0. Each item is
            // therefore delivered three times in a row.
            if (index > 1) {
                advanceSelection(items);
            } else {
                listener.onDataReady(items.get(findSelectedIndex(items)));
                incrementIndex();
            }
        }
    }

    /**
     * Load data from cache
     */
    final void loadFromCache() {
        List<SelectableItem> items = CacheStore.loadCachedItems(context);
        notifyListener(items);
    }

    /**
     * Handle the data received from API call
     * @param fetchedItems {@link List<SelectableItem>}
     */
    final void handleData(List<SelectableItem> fetchedItems) {
        Log.e(tag, "handleData");
        checkNewData(fetchedItems);
    }

    /**
     * Select first item of the {@link List<SelectableItem>}
     * @param items {@link List<SelectableItem>} with only first item selected
     */
    private void resetSelection(List<SelectableItem> items) {
        // The first item becomes selected and the counter restarts at 0. The list is saved before
        // it is delivered, so a later start finds this selection.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                SelectableItem item =  items.get(i);
                if (i == 0) item.setSelected(true); else item.setSelected(false);
            }
            resetIndex();
            saveItems(items);
            notifyListener(items);
        }
    }

    /**
     * Save items to {@link CacheStore}
     * @param items Items to save
     */
    private void saveItems(List<SelectableItem> items) {
        CacheStore.saveCachedItems(context, items);
    }

    /**
     * Fetch data from Network
     */
    private void fetchOnline() {
        ApiClient.getInstance().service.fetchBanners(115).enqueue(new DataCallback(ContentManager.this));
    }

    /**
     * Advance items selection
     * @param items Items to act on
     */
    private void advanceSelection(List<SelectableItem> items) {
        // With no item selected this starts from index 0.
        int currentIndex = findSelectedIndex(items);
        int nextIndex = currentIndex + 1;
        // nextIndex smaller than items size
        if (nextIndex < items.size()) {
            items.get(currentIndex).setSelected(false);
            items.get(nextIndex).setSelected(true);
            listener.onDataReady(items.get(nextIndex));
            saveItems(items);
        } else {
            // The wrap case is reached only when the last item is selected. Example: with 3 items
            // and index 2 selected, the selection returns to index 0.
            items.get(items.size()-1).setSelected(false);
            items.get(0).setSelected(true);
            listener.onDataReady(items.get(0));
            saveItems(items);
        }
        // The counter restarts after every advance, so the newly selected item gets its own three
        // deliveries.
        resetIndex();
    }

    /**
     * Create an instance of {@link ContentManager} with passed {@link Context}
     * @param context {@link Context} used for data management
     * @return {@link ContentManager}
     */
    public static ContentManager create(Context context) {
        return new ContentManager(context);
    }

    /**
     * Reset internal impression index
     */
    private void resetIndex() {
        index = 0;
        CacheStore.setImpressionNumber(context, index);
    }

    /**
     * Return index of selected item
     * @param items Items to get index from
     * @return Index of last item marked as {@link SelectableItem#isSelected()}
     */
    private int findSelectedIndex(List<SelectableItem> items) {
        // If several items are flagged, the last one wins. If none is flagged, the result is 0.
        int index = 0;
        for (int i =0; i<items.size(); i++) {
            if (items.get(i).isSelected()) index = i;
        }
        return index;
    }

    /**
     * Start searching for {@link AdItem}
     * @param onDataReadyListener {@link OnDataReadyListener} to be notified of changes
     * @return A new empty {@link AdItem}
     */
    public AdItem start(OnDataReadyListener onDataReadyListener) {
        // The listener must be set before either branch runs, because the cache branch notifies
        // synchronously.
        this.listener = onDataReadyListener;
        index = CacheStore.getImpressionNumber(context);
        switch (getSourceType()) {
            case ONLINE:
                // The result arrives later through DataCallback, so the listener fires after start
                // has returned.
                fetchOnline();
                break;
            case LOCAL:
                List<SelectableItem> items = CacheStore.loadCachedItems(context);
                notifyListener(items);
                break;
        }
        // The returned object is empty. Real data reaches the caller only through the listener.
        return new AdItem();
    }

    /**
     * Increment internal counter
     */
    private void incrementIndex() {
        index += 1;
        CacheStore.setImpressionNumber(context, index);
    }

    /**
     * Check if cache is expired
     * @param context Application's {@link Context} used to access preferences
     * @return true if 6h have passed since last successful fetch
     */
    private boolean isCacheExpired(Context context) {
        // 1000 * 60 * 60 * 6 = 21,600,000 ms, which is six hours and fits in an int. The stored
        // time defaults to 0, so the first run always goes online.
        return (System.currentTimeMillis() - CacheStore.getUpdateTime(context))
                > 1000 * 60 * 60 * 6;
    }

    /**
     * Check for new data in fetched items
     * @param items {@link List<SelectableItem>} containing new data
     */
    private void checkNewData(List<SelectableItem> items) {
        Log.e(tag, "checkNewDataIsAvailable");
        List<SelectableItem> cachedItems = CacheStore.loadCachedItems(context);
        boolean newDataAvailable = false;
        // With no cached list, the first fetched item is selected and delivered, then the list is
        // saved. An empty fetch delivers nothing and saves nothing.
        if (cachedItems == null || cachedItems.isEmpty()) {
            if (items.size() > 0) {
                items.get(0).setSelected(true);
                notifyListener(items);
                CacheStore.saveCachedItems(context, items);
            }
        } else {
            if (cachedItems.size() == items.size()) {
                for (int i = cachedItems.size() - 1; i>=0; i--) {
                    // Items are compared by link only, through SelectableItem.equals. Any
                    // difference in position, size or link counts as new data.
                    if (!cachedItems.get(i).equals(items.get(i))) {
                        newDataAvailable = true;
                    }
                }
            } else {
                newDataAvailable = true;
            }
        }
        if (newDataAvailable) {
            // New data throws away the saved selection and restarts the rotation from the first
            // item.
            resetSelection(items);
        } else if (cachedItems != null && !cachedItems.isEmpty()) {
            // An unchanged list keeps the cached selection and counter instead of the freshly
            // fetched, unselected copies.
            loadFromCache();
        }
    }

    /**
     * Return the right {@link SourceType}
     * @return {@link SourceType#ONLINE}, {@link SourceType#LOCAL}
     */
    private SourceType getSourceType() {
        return isCacheExpired(context) ? SourceType.ONLINE :
                SourceType.LOCAL;
    }
}
