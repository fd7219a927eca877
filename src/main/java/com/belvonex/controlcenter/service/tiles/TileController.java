package com.belvonex.controlcenter.service.tiles;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.service.NotificationView;
import com.belvonex.controlcenter.service.tiles.viewholder.TileViewHolder;
import com.belvonex.controlcenter.settings.AppPreferences;
import com.belvonex.controlcenter.widgets.WidgetItem;

import java.util.ArrayList;

/**
 * Adapter of the Today (left) page: the floating clock's place, the tiles chosen in
 * WidgetSettingsActivity, an ad place for free users and the edit button.
 */
public class TileController extends RecyclerView.Adapter<TileViewHolder> {

    public final NotificationView panel;
    private final Context context;
    private final ArrayList<Item> items = new ArrayList<>();
    /**
     * A single edit item is kept across reloads and is always added last.
     */
    private final Item<Object> editItem = new Item<Object>(LayoutIds.vh_left_edit);
    private WeatherItem weatherItem;
    private AdItem adItem;

    /** One tile of the page: its layout (view type) and the data it shows */
    public static class Item<T> {
        private final int viewType;
        protected T data;

        protected Item(int viewType) {
            this.viewType = viewType;
        }

        public T getData() {
            return data;
        }

        public int getViewType() {
            return viewType;
        }
    }

    public TileController(NotificationView panel, Context context) {
        this.panel = panel;
        this.context = context;
        loadItems();
    }

    /**
     * Order: clock first, then the selected widgets in stored order, then the ad for free users,
     * then edit. The clock is therefore always position 0.
     */
    private void loadItems() {
        items.clear();
        // Recreated on every reload even when weather is not selected, so getWeatherItem is never
        // null after construction.
        weatherItem = new WeatherItem(this);
        items.add(new ClockItem());
        for (WidgetItem widget : AppPreferences.getSelectedWidgets(context)) {
            // Unselected widgets are skipped. Types not handled in the switch add nothing.
            if (!widget.getSelected()) {
                continue;
            }
            switch (widget.type) {
                case CALENDAR:
                    items.add(new CalendarItem(context));
                    break;
                case WEATHER:
                    items.add(weatherItem);
                    break;
                case CONTACTS:
                    items.add(new ContactsItem(context));
                    break;
                case APPS:
                    items.add(new AppsItem(context));
                    break;
            }
        }
        if (!AppPreferences.isPremiumUser(context)) {
            // One ad for this page: a reload keeps the ad already loading or shown
            if (adItem == null) {
                adItem = new AdItem(this, context);
            }
            items.add(adItem);
        }
        // Edit must stay last.
        items.add(editItem);
    }

    public WeatherItem getWeatherItem() {
        return weatherItem;
    }

    /** Reloads the tiles (chosen widgets or premium state changed) */
    public void refresh() {
        loadItems();
        // The whole list is rebuilt, so every row is refreshed.
        notifyDataSetChanged();
    }

    void onItemChanged(Item item) {
        // The result is -1 when a reload dropped the item, for example an ad finishing loading
        // after the user went premium. No row is updated then.
        int position = items.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public TileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return TileViewHolder.create(this, parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(TileViewHolder holder, int position) {
        // Raw Item types, hence the unchecked suppression.
        holder.bind(items.get(position));
    }

    @Override
    public void onViewAttachedToWindow(TileViewHolder holder) {
        // The clock tile is the floating clock's place on the left page
        if (holder.getItemViewType() == LayoutIds.vh_left_clock) {
            panel.swipeController.setPageView(0, holder.itemView);
        }
    }
}
