/*
 * Forwards a tap on an icon pack row. A reset entry triggers the reset callback, any other entry
 * is reported as a selected pack, and nothing happens when there is no listener.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.editicons;

import android.util.Log;
import android.view.View;

class IconPackClickListener implements View.OnClickListener {

    final IconPackAdapter adapter;
    final int position;
    final IconPackAdapter.ViewHolder holder;

    IconPackClickListener(IconPackAdapter adapter, int position, IconPackAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            Log.e("click", "rest: " + adapter.items.get(position).label);
            // The reset check reads the list at the bound position, while the selected pack comes
            // from the holder; for the bind that created this listener, both refer to the same
            // item.
            if (adapter.items.get(position).isReset) {
                adapter.listener.onIconResetToDefault();
            } else {
                adapter.listener.onIconPackSelected(holder.packItem);
            }
        }
    }
}
