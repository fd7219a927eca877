/*
 * Root of every card holder in the notification list. The static factory inflates a row from the
 * layout id given as view type and picks the matching holder class. Subclasses implement bind,
 * bindWithPayload and onViewRecycled and may override the empty dismiss, clear and prepare hooks.
 * Each holder keeps the adapter so its handlers can call back into it.
 */
package com.belvonex.controlcenter.service.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvonex.controlcenter.LayoutIds;

public abstract class BaseViewHolder<DATATYPE> extends RecyclerView.ViewHolder {
    final NotificationsAdapter adapter;

    public BaseViewHolder(NotificationsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }

    /**
     * The view type is itself a layout resource id, so one value both inflates the row and selects
     * the holder. Any id outside the four known layouts throws, with the resource name in the
     * message.
     */
    public static BaseViewHolder create(NotificationsAdapter adapter, ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        if (viewType == LayoutIds.vh_notification_normal) {
            return new NotificationViewHolder(adapter, view);
        } else if (viewType == LayoutIds.vh_notification_error) {
            return new ErrorViewHolder(adapter, view);
        } else if (viewType == LayoutIds.vh_clock) {
            return new ClockViewHolder(adapter, view);
        } else if (viewType == LayoutIds.vh_facebook_native_ad) {
            return new NativeAdViewHolder(adapter, view);
        }

        throw new IllegalArgumentException("Unknown viewtype: " + parent.getContext().getResources().getResourceName(viewType));
    }

    abstract void bind(DATATYPE content);

    abstract void bindWithPayload(DATATYPE content, Bundle bundle);

    abstract void onViewRecycled();

    protected Context getContext() {
        return itemView.getContext();
    }

    void onDismissed() {
    }

    void onClear() {
    }

    void onPrepareAnimated(DATATYPE item, boolean animated) {
    }


    void onPrepare(DATATYPE content) {
    }
}
