package com.belvonex.controlcenter.data;

import com.belvonex.controlcenter.model.AdItem;
import com.belvonex.controlcenter.selection.SelectableItem;
import com.belvonex.controlcenter.storage.CacheStore;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the banner fetch. Any failure, an unsuccessful status or a null body falls back to the
 * cached list.
 */
class DataCallback implements retrofit2.Callback<List<AdItem>> {

    /**
     * Application's {@link ContentManager}
     */
    final ContentManager manager;

    /**
     * Initialize {@link DataCallback}
     *
     * @param manager {@link ContentManager} to notify
     */
    DataCallback(ContentManager manager) {
        this.manager = manager;
    }

    /**
     * Execute {@link retrofit2.Call} failed response logic
     *
     * @param call      Original call
     * @param throwable Throwable passed by the call
     */
    @Override
    public void onFailure(retrofit2.Call<List<AdItem>> call, Throwable throwable) {
        // The update time is not changed here, so the cache stays expired and the next start tries
        // the network again.
        manager.loadFromCache();
    }

    /**
     * Execute {@link retrofit2.Call} success response logic
     *
     * @param call     Original call
     * @param response Network response containing {@link List<AdItem>}
     */
    @Override
    public void onResponse(retrofit2.Call<List<AdItem>> call, Response<List<AdItem>> response) {
        List<AdItem> rawItems = response.body();
        if (rawItems != null && response.isSuccessful()) {
            List<SelectableItem> selectableItems = new ArrayList<>();
            for (AdItem item : rawItems) {
                selectableItems.add(new SelectableItem(item, false));
            }
            // The time is stamped before the data is compared, so even an unchanged or empty list
            // restarts the six-hour window.
            CacheStore.setUpdateTime(manager.context, System.currentTimeMillis());
            manager.handleData(selectableItems);
        } else {
            manager.loadFromCache();
        }
    }
}
