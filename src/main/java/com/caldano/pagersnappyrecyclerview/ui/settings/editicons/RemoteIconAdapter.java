/*
 * Lists drawables by name from another installed package and loads them through that package's
 * Resources. The constructor resolves those Resources once from the package name. Each bind turns
 * a name into a drawable id inside that package and sets the image. A click is routed to an
 * IconItemClickListener, which is given this adapter and the holder.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.editicons;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tenstudio.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class RemoteIconAdapter extends RecyclerView.Adapter<RemoteIconAdapter.ViewHolder> {
    final List<String> iconNames;
    final IconPreviewFragment.IconSetListener listener;
    String packageName;
    /**
     * Resources of the package named by packageName. It is left unset when the lookup throws
     * NameNotFoundException, which is only printed.
     */
    private Resources resources;

    public RemoteIconAdapter(Context context, ArrayList<String> items, IconPreviewFragment.IconSetListener listener, String packageName) {
        this.iconNames = items;
        this.listener = listener;
        this.packageName = packageName;
        try {
            this.resources = context.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return iconNames.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String iconName = iconNames.get(position);
        // The lookup is by name and type within the other package, because ids from this app's R
        // class do not refer to that package's resources.
        final int resourceId = resources.getIdentifier(iconName, "drawable", packageName);

        holder.iconView.setImageDrawable(resources.getDrawable(resourceId));

        // A new listener is attached on every bind, so a recycled row never keeps the listener of
        // the item it showed before.
        holder.itemView.setOnClickListener(new IconItemClickListener(this, holder));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_previewitem, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final View itemView;
        final ImageView iconView;

        ViewHolder(View view) {
            super(view);
            itemView = view;
            iconView = view.findViewById(R.id.v_prev_icon_item);
        }

    }
}
