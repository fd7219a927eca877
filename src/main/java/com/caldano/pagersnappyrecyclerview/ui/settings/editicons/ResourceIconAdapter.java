/*
 * Binds a list of this app's drawable resource ids into grid cells and attaches a
 * ResourceIconClickListener to each cell. That listener reads the adapter's resourceIds and
 * listener fields directly, which is why both are package-visible. It reports the tapped icon's
 * entry name to the IosIconSetListener.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.editicons;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tenstudio.launcher.R;

import java.util.ArrayList;

public class ResourceIconAdapter
        extends RecyclerView.Adapter<ResourceIconAdapter.ViewHolder> {

    final ArrayList<Integer> resourceIds;
    final IconListFragment.IosIconSetListener listener;

    public ResourceIconAdapter(ArrayList<Integer> items, IconListFragment.IosIconSetListener listener) {
        this.resourceIds = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return resourceIds.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        int resourceId = resourceIds.get(position);
        holder.iconView.setImageResource(resourceId);
        // The position is captured at bind time, and a click reports the id at that index of
        // resourceIds. The list therefore must not change without a rebind.
        holder.itemView.setOnClickListener(new ResourceIconClickListener(this, holder, position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final ImageView iconView;

        public ViewHolder(View view) {
            super(view);
            itemView = view;
            iconView = view.findViewById(R.id.v_prev_icon_item);
        }

    }
}
