package com.caldano.pagersnappyrecyclerview.ui.settings.editicons;

import android.view.View;

/**
 * Reports the clicked drawable's entry name without package or type, for example "foo" for
 * R.drawable.foo.
 */
class ResourceIconClickListener implements View.OnClickListener {
    final ResourceIconAdapter adapter;
    final ResourceIconAdapter.ViewHolder holder;
    final int position;

    ResourceIconClickListener(ResourceIconAdapter adapter, ResourceIconAdapter.ViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        // With no listener, the click does nothing and no name lookup is done.
        if (null != adapter.listener) {
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            String resourceName = holder.iconView.getContext().getResources().getResourceEntryName(adapter.resourceIds.get(position));
            adapter.listener.onIconSelected(resourceName);
        }
    }
}
