package com.belvonex.controlcenter.data;

import com.belvonex.controlcenter.model.AdItem;
import com.belvonex.controlcenter.selection.SelectableItem;
import com.belvonex.controlcenter.storage.CacheStore;

import i.u;

import java.util.ArrayList;
import java.util.List;

class DataCallback implements i.d_2<List<AdItem>> {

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
     * Execute {@link i.b_2} failed response logic
     *
     * @param call      Original call
     * @param throwable Throwable passed by the call
     */
    @Override
    public void onFailure(i.b_2<List<AdItem>> call, Throwable throwable) {
        manager.loadFromCache();
    }

    /**
     * Execute {@link i.b_2} success response logic
     *
     * @param call     Original call
     * @param response Network response containing {@link List<AdItem>}
     */
    @Override
    public void onResponse(i.b_2<List<AdItem>> call, u<List<AdItem>> response) {
        List<AdItem> rawItems = response.a();
        if (rawItems != null) {
            List<SelectableItem> temp = new ArrayList<>();
            if (response.c()) {
                for (AdItem item : rawItems) {
                    temp.add(new SelectableItem(item, false));
                }
                CacheStore.setUpdateTime(manager.context, System.currentTimeMillis());
                manager.handleData(temp);
            }
        }
    }
}
