/*
 * Reports a tapped icon to the adapter's listener with the adapter's package name and the icon
 * name at the holder's current adapter position. It does nothing when no listener is set.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.editicons;

import android.view.View;

class IconItemClickListener implements View.OnClickListener {

    final RemoteIconAdapter adapter;
    final RemoteIconAdapter.ViewHolder holder;

    IconItemClickListener(RemoteIconAdapter adapter, RemoteIconAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onIconSelected(adapter.packageName,
                    adapter.iconNames.get(holder.getAdapterPosition()));
        }
    }
}
