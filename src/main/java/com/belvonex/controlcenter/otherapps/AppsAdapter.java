/*
 * Drives a RecyclerView that shows one list built from two backing lists. selectedApps holds an
 * INCLUDE header followed by the apps saved in AppPreferences. installedApps holds an EXCLUDE
 * header followed by the other launchable apps, sorted by AppComparator. getItem maps an adapter
 * position into the first list and then the second, so the item count and every move notification
 * use both sizes. Tapping an app's button moves it between the lists, notifies the view and saves
 * the new selection, with at most four apps selected.
 */
package com.belvonex.controlcenter.otherapps;

import com.tenstudio.launcher.R;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.settings.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private final static int HEADER = 0;
    private final static int BODY = 1;
    private List<AppEntry> selectedApps;
    private final List<AppEntry> installedApps = new ArrayList<>();
    private int lastPosition = 0;
    private final AppEntry includeHeader;
    private final AppEntry excludeHeader;

    public AppsAdapter(Context context){
        this.context = context;
        selectedApps = new ArrayList<>();

        includeHeader = new AppEntry("INCLUDE", "");
        includeHeader.setHeaderTop(true);
        excludeHeader = new AppEntry("EXCLUDE", "");
        excludeHeader.setHeaderTop(false);

        includeHeader.setHeader(true);
        excludeHeader.setHeader(true);

        selectedApps.add(includeHeader);
        // Saved entries follow the header in their stored order and are not sorted.
        selectedApps.addAll(AppPreferences.getSelectedApps(context));


        installedApps.add(excludeHeader);
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> installedAppsInfo = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : installedAppsInfo) {
            if(hasLaunchIntent(pm, applicationInfo.packageName)){
                AppEntry entry = new AppEntry(pm.getApplicationLabel(applicationInfo).toString(), applicationInfo.packageName);
                // contains compares package names, so an installed app that is already saved stays
                // out of installedApps and is listed once, in the selected part.
                if(selectedApps.contains(entry)){
                    entry.setSelected(true);
                }else {
                    installedApps.add(entry);
                }
            }
        }
        // The EXCLUDE header stays first after sorting, because AppComparator puts headers before
        // apps.
        Collections.sort(installedApps, new AppComparator());
    }

    private void toggleApp(int pos){
        AppEntry appEntry = getItem(pos);
        if(appEntry.isSelected()) {
            deselectApp(appEntry, pos);
        } else {
            selectApp(appEntry, pos);
        }
    }
    private void savePremiumApps() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent("SlideOutService.BROADCAST_ACTION_PREMIUM_APPS");
        localBroadcastManager.sendBroadcast(intent);

        List<AppEntry> apps = new ArrayList<>();
        // Copying first leaves the header in selectedApps; remove matches by package name and
        // drops the first match, which is the header at index 0.
        apps.addAll(selectedApps);
        apps.remove(includeHeader);
        AppPreferences.setSelectedApps(context, apps);
    }

    @Override
    public int getItemCount() {
        return installedApps.size() + selectedApps.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isHeader() ? HEADER : BODY;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppsViewHolder) {
            final AppsViewHolder appsViewHolder = (AppsViewHolder) holder;
            appsViewHolder.bind(getItem(position));
        } else {
            ((HeaderViewHolder)holder).bind(getItem(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case HEADER:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(LayoutIds.item_header_apps, parent, false);
                return new HeaderViewHolder(v);
            case BODY:
                v = LayoutInflater.from(parent.getContext())
                            .inflate(LayoutIds.item_other_apps, parent, false);
                return new AppsViewHolder(v);
            default:
                throw new RuntimeException("No view holder for view type: " + viewType);
        }
    }

    private static boolean hasLaunchIntent(PackageManager pm, String pkg) {
        return pm.getLaunchIntentForPackage(pkg) != null;
    }

    private void selectApp(AppEntry entry, int pos) {
        // The size includes the INCLUDE header, so a header plus four apps (size 5) rejects a
        // fifth app, which matches the toast.
        if(selectedApps.size() < 5) {
            entry.setSelected(true);
            // Rebinding first switches the button icon before the row moves.
            notifyItemChanged(pos);
            // The source position is computed before the lists change: the entry's index in
            // installedApps plus the current size of the selected part, e.g. installed index 3
            // with a header and two apps selected gives 3 + 3 = 6.
            int fromPos = installedApps.indexOf(entry) + selectedApps.size();
            installedApps.remove(entry);
            selectedApps.add(entry);
            Collections.sort(installedApps, new AppComparator());
            // After appending, the entry is the last item of selectedApps, so its index there is
            // the target position.
            int toPos = selectedApps.indexOf(entry);
            if(toPos == -1){
                toPos = installedApps.indexOf(entry) + selectedApps.size();
            }
            notifyItemMoved(fromPos, toPos);
            savePremiumApps();
        }else{
            Toast.makeText(context, "Only 4 apps allowed", Toast.LENGTH_LONG).show();
        }
    }
    private void deselectApp(AppEntry entry, int pos) {
        // Selected rows come first in the adapter, so the index in selectedApps equals the adapter
        // position.
        int fromPos = selectedApps.indexOf(entry);
        entry.setSelected(false);
        notifyItemChanged(pos);

        selectedApps.remove(entry);
        installedApps.add(entry);
        Collections.sort(installedApps, new AppComparator());
        int toPos = selectedApps.indexOf(entry);
        if(toPos == -1){
            // The target is found after sorting and after selectedApps has shrunk, e.g. index 2 in
            // installedApps with a header and one app left gives 2 + 2 = 4.
            toPos = installedApps.indexOf(entry) + selectedApps.size();
        }

        notifyItemMoved(fromPos, toPos);
        savePremiumApps();
    }

    /**
     * Positions below selectedApps.size() read the selected part and the rest subtract that size,
     * so with 3 selected rows, position 5 reads installedApps index 2.
     */
    private AppEntry getItem(int position){
        if(position < selectedApps.size()){
            return selectedApps.get(position);
        }else{
            return installedApps.get(position - selectedApps.size());
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView headerText;
        private final View headerTop;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.header_text);
            headerTop = itemView.findViewById(R.id.header_top);
        }

        public void bind(AppEntry appEntry) {
            // Only the INCLUDE header has headerTop set, so only that header shows the top view.
            if(appEntry.isHeaderTop()){
                headerTop.setVisibility(View.VISIBLE);
            }else{
                headerTop.setVisibility(View.GONE);
            }
            headerText.setText(appEntry.getLabel());
        }
    }

    /**
     * Declared as an inner class rather than a static one, so the click handler can call the
     * adapter's toggleApp.
     */
    public class AppsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final PackageManager packageManager;
        private ImageView appIcon;
        private ImageView actionButton;
        private TextView appName;

        public AppsViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.otherAppsImage);
            actionButton = itemView.findViewById(R.id.otherApps_actionButton);
            appName = itemView.findViewById(R.id.appName_text);
            packageManager = appName.getContext().getPackageManager();
            actionButton.setOnClickListener(this);
        }


        public void bind(AppEntry appEntry) {
            this.appName.setText(appEntry.getLabel());
            try {
                Drawable icon = packageManager.getApplicationIcon(appEntry.getPackageName());
                this.appIcon.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if(appEntry.isSelected()) {
                this.actionButton.setImageResource(R.drawable.ic_remove_circle);
            }else{
                this.actionButton.setImageResource(R.drawable.ic_add_circle);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position, which changes as rows move
            // between the two parts.
            toggleApp(getAdapterPosition());
        }
    }
}
