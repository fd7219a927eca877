/*
 * Base for every tile holder. It keeps the TileController and gives subclasses helpers for view
 * lookup and context. The static create factory inflates a layout and picks the matching subclass,
 * which then fills its views from typed item data in bind.
 */
package com.belvonex.controlcenter.service.tiles.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.service.tiles.TileController;

import dev.tools.log.Logger;

public abstract class TileViewHolder<DATATYPE> extends RecyclerView.ViewHolder {

    /**
     * Package-visible so subclasses can reach the shared panel, for example to close it after a
     * tap.
     */
    TileController controller;

    public TileViewHolder(TileController controller, View itemView) {
        super(itemView);
        this.controller = controller;
    }

    protected <T extends View> T findView(int id) {
        return itemView.findViewById(id);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * viewType is a layout resource id. It is inflated as is and then compared with each known
     * tile layout to choose the holder class. An id matching none of them throws
     * IllegalArgumentException naming the resource.
     */
    public static TileViewHolder create(TileController controller, ViewGroup parent, int viewType) {

        Logger.log("createVHForType", parent.getContext().getResources().getResourceEntryName(viewType));

        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);

        if (viewType == LayoutIds.vh_left_apps) {
            return new AppsViewHolder(controller, view);
        }

        if (viewType == LayoutIds.vh_left_calendar) {
            return new CalendarViewHolder(controller, view);
        }
        if (viewType == LayoutIds.vh_left_contacts) {
            return new ContactsViewHolder(controller, view);
        }

        if (viewType == LayoutIds.vh_left_weather) {
            return new WeatherViewHolder(controller, view);
        }

        if (viewType == LayoutIds.vh_left_clock) {
            return new ClockViewHolder(controller, view);
        }

        if (viewType == LayoutIds.vh_facebook_native_ad) {
            return new AdViewHolder(controller, view);
        }
        if (viewType == LayoutIds.vh_left_edit) {
            return new EditViewHolder(controller, view);
        }

        throw new IllegalArgumentException("Unknown viewtype: " + parent.getContext().getResources().getResourceName(viewType));
    }

    public abstract void bind(DATATYPE data);

}
