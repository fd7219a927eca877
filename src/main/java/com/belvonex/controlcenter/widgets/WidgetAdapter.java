/*
 * Shows the widget items from WidgetRepository in a RecyclerView and toggles whether each is
 * selected. Taps arrive through handleItemClick: an item that is already selected is toggled off
 * at once, position 1 toggles directly, and positions 0, 2 and 3 first go through the permission
 * listener, which calls toggleItem back once access is held. Each toggle redraws every row, sends
 * a local widgets-changed broadcast and saves the whole list to AppPreferences.
 */
package com.belvonex.controlcenter.widgets;

import android.support.v4.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.settings.AppPreferences;
import com.belvonex.controlcenter.widgets.data.WidgetRepository;

import java.util.ArrayList;

/**
 * Adapter for widgets
 */

public class WidgetAdapter extends RecyclerView.Adapter<WidgetViewHolder> {

    /**
     * Loaded once in the constructor; holder positions index straight into this list.
     */
    private final ArrayList<WidgetItem> items;

    private Context context;
    private OnPermissionRequest listener;

    public WidgetAdapter(Context context, OnPermissionRequest listener) {
        this.context = context;
        this.listener = listener;
        this.items = WidgetRepository.getWidgets(context);
    }

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.vh_widget, parent, false);

        return new WidgetViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(WidgetViewHolder holder, int position) {
        WidgetItem item = items.get(position);

        holder.bind(item);
    }

    /**
     * Package-private so the activity can call it after its permission checks.
     */
    void toggleItem(final int itemPosition) {
        final WidgetItem item = items.get(itemPosition);
        item.setSelected(!item.getSelected());

        // The whole list is refreshed, not just the changed row.
        notifyDataSetChanged();

        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("WidgetSettingsActivity.BROADCAST_WIDGETS_CHANGED"));

        // Saves every item, not only the toggled one.
        AppPreferences.setWidgets(context, items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void handleItemClick(int itemPosition) {
        WidgetItem item = items.get(itemPosition);

        if (item.getSelected()) {
            //Item is selected. Disable the widget
            toggleItem(itemPosition);
            return;
        }

        // The permission to ask for is chosen by list position, not by item type; positions above
        // 3 do nothing.
        switch (itemPosition) {
            case 0:
                //Calendar
                listener.requestCalendarPermission();
                break;
            case 1:
                toggleItem(itemPosition);
                break;
            case 2:
                //Contacts
                listener.requestContactsPermission();
                break;
            case 3:
                listener.requestLocationPermission();
                break;
        }
    }

    /**
     * The activity's implementations call toggleItem back when the requested access is already
     * held or has been granted.
     */
    public interface OnPermissionRequest {

        void requestContactsPermission();

        void requestCalendarPermission();

        void requestLocationPermission();
    }
}
