/*
 * Shows one row per app, each with its icon, label and a checkbox for its blocked state. The
 * checked state is read from IconOrderDatabase on every bind rather than kept in the list. A tap
 * is forwarded to the SecuredAppListener with the box's new state, and the listener does the
 * write.
 */
package com.caldano.pagersnappyrecyclerview.securedapps;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldano.pagersnappyrecyclerview.appmanager.AppBlockState;
import com.caldano.pagersnappyrecyclerview.appmanager.database.IconOrderDatabase;
import com.tenstudio.launcher.R;

import java.util.ArrayList;

public class SecuredAppsAdapter extends RecyclerView.Adapter<SecuredAppsAdapter.AppViewHolder> {

    private ArrayList<AppInfo> apps;
    private IconOrderDatabase appManager;
    /**
     * Must be set before any row is tapped, since onClick calls it without a null check.
     */
    private SecuredAppListener listener;

    public SecuredAppsAdapter(ArrayList<AppInfo> apps, IconOrderDatabase appManager) {
        this.apps = apps;
        this.appManager = appManager;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public void setListener(SecuredAppListener listener) {
        this.listener = listener;
    }

    public interface SecuredAppListener {
        void onAppToggled(String packageName, boolean isBlocked);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_secured_app, parent, false);
        return new AppViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        holder.iconView.setImageDrawable(apps.get(position).icon);
        holder.nameView.setText(apps.get(position).label);
        // The box is checked only for BLOCKED; any other state shows it unchecked.
        holder.switchView.setChecked(appManager.getBlockState(apps.get(position).packageName) == AppBlockState.BLOCKED);
        // A recycled row can change state here, and this skips the checkbox animation so the bound
        // state shows at once.
        holder.switchView.jumpDrawablesToCurrentState();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iconView;
        private final TextView nameView;
        private final CheckBox switchView;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView  = itemView.findViewById(R.id.securedItemIcon);
            nameView = itemView.findViewById(R.id.securedItemName);
            switchView = itemView.findViewById(R.id.securedItemSwitch);
            switchView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A CheckBox has already flipped itself when its click listener runs, so isChecked
            // gives the new state.
            CheckBox cb = (CheckBox) v;
            // getAdapterPosition gives the row's current index into apps.
            listener.onAppToggled(apps.get(getAdapterPosition()).getPackageName(), cb.isChecked());
        }
    }
}
