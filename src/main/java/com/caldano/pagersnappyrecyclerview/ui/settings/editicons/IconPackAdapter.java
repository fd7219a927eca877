/*
 * Shows installed icon packs, plus any reset and iOS entries the fragment adds, as rows of label
 * and icon in a RecyclerView. Each bind stores the item on its holder and attaches a fresh click
 * listener carrying the position and holder. That listener forwards the tap to the fragment's
 * selection listener.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.editicons;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldano.pagersnappyrecyclerview.ui.settings.editicons.model.IconPackItem;
import com.tenstudio.launcher.R;

import java.util.List;

public class IconPackAdapter extends RecyclerView.Adapter<IconPackAdapter.ViewHolder> {

    final List<IconPackItem> items;
    /**
     * Can be null; IconPackClickListener checks it before forwarding a tap.
     */
    final IconPackListFragment.OnIconPacksSelectedListener listener;

    public IconPackAdapter(List<IconPackItem> items, IconPackListFragment.OnIconPacksSelectedListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.packItem = items.get(position);
        holder.nameView.setText(items.get(position).label);
        holder.iconView.setImageDrawable(items.get(position).icon);
        // A new listener on every bind replaces the one from the view's earlier position, so a
        // recycled row reports its current item.
        holder.container.setOnClickListener(
                new IconPackClickListener(this, position, holder));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_iconpack, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View container;
        public final TextView nameView;
        public final ImageView iconView;
        /**
         * Set on each bind and read by the click listener to pass the pack on.
         */
        public IconPackItem packItem;

        public ViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            nameView = itemView.findViewById(R.id.item_name);
            iconView = itemView.findViewById(R.id.item_icon);
        }
    }
}
