/*
 * Backs the widget editor's list with two sections, installed and available, each preceded by a
 * header row, and moves widgets between them. Selecting a widget moves it across sections and then
 * acts on it. Moving into installed either restores a widget that is still bound or starts
 * binding, which allocates an id, asks for bind permission if needed and runs the provider's
 * configure activity. Moving an installed widget into available only marks it removed. One bind
 * can be pending at a time, tracked by pendingPosition and pendingWidgetId, and finishPending ends
 * it either way.
 */
package com.caldano.pagersnappyrecyclerview.widgetmanager;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tenstudio.launcher.R;

import java.util.List;
import java.util.Set;

class WidgetEditorAdapter extends RecyclerView.Adapter<WidgetProviderItem.WidgetEditableViewHolder> {
    private static final String logTag = WidgetEditorAdapter.class.getSimpleName();
    /**
     * Both lists are passed in by the creator and reordered in place by moves and removals.
     */
    final List<WidgetProviderItem> installedWidgets;
    final List<WidgetProviderItem> availableWidgets;
    /**
     * Packages reported removed when no listed widget matched them; addWidget refuses widgets from
     * these packages.
     */
    private final Set<String> packageNames;
    private final int spanCount;
    private final int maxSpanCount;
    /**
     * -1 means no bind or configure flow is running, and onItemSelected waits for that.
     */
    private int pendingPosition = -1;
    private int pendingWidgetId = -1;
    final int installedColor;
    final int removedColor;
    private WidgetProviderItem installedHeader;
    private WidgetProviderItem availableHeader;
    WidgetEditorFragment host;

    WidgetEditorAdapter(WidgetEditorFragment host, List<WidgetProviderItem> installedWidgets, List<WidgetProviderItem> availableWidgets) {
        this.host = host;
        this.installedWidgets = installedWidgets;
        this.availableWidgets = availableWidgets;
        this.packageNames = new android.support.v4.util.ArraySet<>();
        this.installedHeader = new WidgetProviderItem(host.getString(R.string.widgets_installed));
        this.availableHeader = new WidgetProviderItem(host.getString(R.string.widgets_available));
        this.spanCount = host.getResources().getInteger(R.integer.widget_cell_columns_count);
        this.maxSpanCount = this.spanCount;
        this.installedColor = android.support.v4.content.ContextCompat.getColor(host.getContext(), R.color.green_i);
        this.removedColor = android.support.v4.content.ContextCompat.getColor(host.getContext(), R.color.red_i);
    }

    // Position 0 and installedWidgets.size() + 1 are the section headers
    private WidgetProviderItem getWidgetAt(int position) {
        // With 2 installed and 3 available: 0 is a header, 1-2 are installed, 3 is a header, 4-6
        // are available, so position 5 maps to availableWidgets index 5 - 2 - 2 = 1.
        if (position == 0) {
            return this.installedHeader;
        } else if (position == this.installedWidgets.size() + 1) {
            return this.availableHeader;
        } else if (position < this.installedWidgets.size() + 1) {
            return this.installedWidgets.get(position - 1);
        } else {
            return this.availableWidgets.get(position - 2 - this.installedWidgets.size());
        }
    }

    /**
     * Needs pendingPosition and pendingWidgetId set by bindWidget. Without a configure activity,
     * or when starting it throws SecurityException, the id is assigned at once and the bind counts
     * as a success.
     */
    private void configureWidget() {
        WidgetProviderItem widget = this.getWidgetAt(this.pendingPosition);
        ComponentName configure = widget.getProviderInfo().configure;
        if (configure != null) {
            Intent intent = (new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setComponent(configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.pendingWidgetId);

            try {
                this.host.startActivityForResult(intent, WidgetEditorFragment.CONFIGURE_REQUEST);
            } catch (SecurityException e) {
                e.printStackTrace();
                widget.assignWidgetId(this.pendingWidgetId);
                this.finishPending(true);
            }
        } else {
            widget.assignWidgetId(this.pendingWidgetId);
            this.finishPending(true);
        }

    }

    private AppWidgetHost getAppWidgetHost() {
        return this.host.getLauncherActivity().getWidgetManager().getWidgetHost();
    }

    void addWidget(WidgetProviderItem widget, boolean atTop) {
        // With no removed packages recorded, the contains lookup is skipped.
        if (this.packageNames.size() <= 0 || !this.packageNames.contains(widget.getProviderInfo().provider.getPackageName())) {
            boolean hadAvailable = this.availableWidgets.size() > 0;
            if (atTop) {
                this.availableWidgets.add(0, widget);
                // installedWidgets.size() + 2 is the first row after the available header.
                this.notifyItemInserted(this.installedWidgets.size() + 2);
            } else {
                this.availableWidgets.add(widget);
                // Computed after the add, so it is the new last row.
                this.notifyItemInserted(this.getItemCount() - 1);
            }

            // The available header gets INSTALLED when its section goes from empty to non-empty,
            // the same payload moveItem sends.
            if (!hadAvailable) {
                this.notifyItemChanged(this.installedWidgets.size() + 1, Payload.INSTALLED);
            }

        }
    }

    @Deprecated
    void startDrag(WidgetProviderItem.WidgetEditableViewHolder holder) {
        this.host.getItemTouchHelper().startDrag(holder);
    }

    int getSpanCount() {
        return this.spanCount;
    }

    int getMaxSpanCount() {
        return this.maxSpanCount;
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the headers, so two empty lists still give a count of 2.
        return this.installedWidgets.size() + this.availableWidgets.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type, which onCreateViewHolder inflates
        // directly.
        return position != 0 && position != this.installedWidgets.size() + 1 ? R.layout.recycler_widget_item : R.layout.recycler_widget_section;
    }

    private void removeItem(int position) {
        // Callers must pass an item row, never a header; positions up to installedWidgets.size()
        // belong to installed.
        if (position <= this.installedWidgets.size()) {
            this.installedWidgets.remove(position - 1);
        } else {
            this.availableWidgets.remove(position - this.installedWidgets.size() - 2);
        }

        this.notifyItemRemoved(position);
    }

    void toggleDetails(WidgetProviderItem.WidgetEditableViewHolder holder) {
        int position = holder.getAdapterPosition();
        WidgetProviderItem widget = this.getWidgetAt(position);
        // toggleExpanded's result picks the payload, so the view shows the state the item now
        // holds.
        this.notifyItemChanged(position, widget.toggleExpanded() ? Payload.DETAILS_SHOW : Payload.DETAILS_HIDE);
    }

    void onItemSelected(WidgetProviderItem.WidgetEditableViewHolder holder) {
        // While a bind is pending its stored position must stay valid, and a move would shift it,
        // so selection is ignored until finishPending resets it.
        if (this.pendingPosition <= -1) {
            int position = holder.getAdapterPosition();
            WidgetProviderItem widget = this.getWidgetAt(position);
            if (widget.isInstalled()) {
                // Both branches use installedWidgets.size() + 1 as the target: an installed item
                // lands at the top of available, and an available one at the end of installed.
                this.moveItem(position, this.installedWidgets.size() + 1);
            } else {
                this.moveItem(position, this.installedWidgets.size() + 1);
            }

            // getAdapterPosition includes the move just notified, so the click acts on the item in
            // its new section.
            this.onItemClick(holder);
        }
    }

    @Override
    public WidgetProviderItem.WidgetEditableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // Header rows get the section holder subtype, so every row shares the one holder type the
        // adapter declares.
        return viewType == R.layout.recycler_widget_item ? new WidgetProviderItem.WidgetEditableViewHolder(view) : new WidgetProviderItem.WidgetSectionViewHolder(view);
    }

    private void bindWidget(int position) {
        WidgetProviderItem widget = this.getWidgetAt(position);
        // Position and id are recorded before any request so that onBindResult, configureWidget
        // and onWidgetConfigured can find them later.
        this.pendingPosition = position;
        this.pendingWidgetId = this.getAppWidgetHost().allocateAppWidgetId();
        AppWidgetManager manager = AppWidgetManager.getInstance(this.host.getActivity().getApplicationContext());
        // When direct binding is allowed the flow goes straight to configuration; otherwise the
        // system bind request is started with BIND_REQUEST and onBindResult resumes it.
        if (manager.bindAppWidgetIdIfAllowed(this.pendingWidgetId, widget.getProviderInfo().provider)) {
            this.configureWidget();
        } else {
            Intent intent = (new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.pendingWidgetId).putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, widget.getProviderInfo().provider);
            this.host.startActivityForResult(intent, WidgetEditorFragment.BIND_REQUEST);
        }

    }

    @Override
    public void onViewRecycled(WidgetProviderItem.WidgetEditableViewHolder holder) {
        holder.unbind();
    }

    void onBindResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            Log.e(logTag, "onWidgetIdBindRequestResult: we didn't get RESULT_OK while binding widget with ID " + this.pendingWidgetId);
            this.finishPending(false);
        } else {
            // A missing extra yields -2, which fails both the match and the non-negative check.
            int widgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -2);
            if (widgetId == this.pendingWidgetId && widgetId >= 0) {
                this.configureWidget();
            } else {
                Log.e(logTag, "onWidgetIdBindRequestResult: widget bind activity result mismatch, we got " + widgetId + " while expecting " + this.pendingWidgetId);
                this.finishPending(false);
            }
        }

    }

    @Override
    public void onBindViewHolder(WidgetProviderItem.WidgetEditableViewHolder holder, int position) {
        holder.bind(this, this.getWidgetAt(position));
    }

    @Override
    public void onBindViewHolder(WidgetProviderItem.WidgetEditableViewHolder holder, int position, List<Object> payloads) {
        // Empty payloads mean a full rebind, e.g. after notifyItemInserted.
        if (payloads.isEmpty()) {
            this.onBindViewHolder(holder, position);
        } else {
            Payload installPayload = null;
            Payload detailsPayload = null;

            // Only the last payload of each change type counts, so [DETAILS_SHOW, DETAILS_HIDE]
            // hides the details; both kinds can still be applied in one pass.
            for (Payload payload : (List<Payload>) (List) payloads) {
                if (payload.changeType == 0) {
                    installPayload = payload;
                }

                if (payload.changeType == 1) {
                    detailsPayload = payload;
                }
            }

            if (installPayload != null) {
                holder.updateInstallState(this.getWidgetAt(position), installPayload);
            }

            if (detailsPayload != null) {
                holder.updateDetails(this.host.getLauncherActivity(), this.getWidgetAt(position), detailsPayload);
            }
        }

    }

    void moveItem(int from, int to) {
        // Negative positions such as RecyclerView.NO_POSITION are ignored, and a target of 0 is
        // shifted to 1 so nothing lands above the installed header.
        if (from >= 0 && to >= 0) {
            if (to == 0) {
                to = 1;
            }

            if (from != to) {
                boolean installedWasEmpty = this.installedWidgets.isEmpty();
                boolean availableWasEmpty = this.availableWidgets.isEmpty();
                WidgetProviderItem widget = this.getWidgetAt(from);
                // Lists change before notifyItemMoved, and the available index uses the shrunken
                // installed size: with 3 installed, moving 2 to 4 leaves 2 installed and inserts
                // at index 4 - 2 - 2 = 0.
                if (from < this.installedWidgets.size() + 1) {
                    if (to < this.installedWidgets.size() + 1) {
                        this.installedWidgets.remove(widget);
                        this.installedWidgets.add(to - 1, widget);
                    } else {
                        this.installedWidgets.remove(widget);
                        this.availableWidgets.add(to - this.installedWidgets.size() - 2, widget);
                    }

                    this.notifyItemMoved(from, to);
                }

                // Tested against the size after any change above; an item just moved out of
                // installed has from no greater than the new size + 1, so it is not moved twice.
                if (from > this.installedWidgets.size() + 1) {
                    if (to > this.installedWidgets.size() + 1) {
                        this.availableWidgets.remove(widget);
                        this.availableWidgets.add(to - this.installedWidgets.size() - 2, widget);
                    } else {
                        this.availableWidgets.remove(widget);
                        // With to = installedWidgets.size() + 1 this index appends to the end of
                        // installed.
                        this.installedWidgets.add(to - 1, widget);
                    }

                    this.notifyItemMoved(from, to);
                }

                // The moved item always ends collapsed.
                this.collapseDetails(to);
                // Header payloads follow section emptiness: row 0 is the installed header, and
                // when available is empty the last row, getItemCount() - 1, is its header.
                if (installedWasEmpty && !this.installedWidgets.isEmpty()) {
                    this.notifyItemChanged(0, Payload.INSTALLED);
                }

                if (!installedWasEmpty && this.installedWidgets.isEmpty()) {
                    this.notifyItemChanged(0, Payload.UNINSTALLED);
                }

                if (availableWasEmpty && !this.availableWidgets.isEmpty()) {
                    this.notifyItemChanged(this.installedWidgets.size() + 1, Payload.INSTALLED);
                } else if (this.availableWidgets.isEmpty()) {
                    this.notifyItemChanged(this.getItemCount() - 1, Payload.UNINSTALLED);
                }

            }
        }
    }

    void collapseDetails(int position) {
        this.getWidgetAt(position).collapse();
        this.notifyItemChanged(position, Payload.DETAILS_HIDE);
    }

    /**
     * Dimensions other than VERTICAL and HORIZONTAL are ignored.
     */
    void applyChange(WidgetProviderItem.WidgetEditableViewHolder holder, int dimension, int cells) {
        WidgetItem widget = this.getWidgetAt(holder.getAdapterPosition());
        if (dimension == LinearLayout.VERTICAL) {
            widget.setRow(cells);
        } else if (dimension == LinearLayout.HORIZONTAL) {
            widget.setColumn(cells);
        }

    }

    void onItemClick(WidgetProviderItem.WidgetEditableViewHolder holder) {
        int position = holder.getAdapterPosition();
        WidgetProviderItem widget = this.getWidgetAt(position);
        // Acts on the section the item now sits in: in installed, an uninstalled item is restored
        // if still bound or else goes through bindWidget; in available, an installed item is only
        // flagged removed.
        if (position < this.installedWidgets.size() + 1) {
            if (!widget.isInstalled()) {
                if (widget.isBound()) {
                    widget.restore();
                    this.notifyItemChanged(position, Payload.INSTALLED);
                } else {
                    this.bindWidget(position);
                }
            }
        } else {
            if (widget.isInstalled()) {
                widget.markRemoved();
                this.notifyItemChanged(position, Payload.UNINSTALLED);
            }

        }
    }

    void onWidgetConfigured(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            Log.e(logTag, "onWidgetConfiguredResult: we didn't get RESULT_OK while configuring widget with ID " + this.pendingWidgetId);
            this.finishPending(false);
        } else {
            int widgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -2);
            // Same -2 default and match check as onBindResult; only a match assigns the id to the
            // pending item.
            if (widgetId == this.pendingWidgetId && widgetId >= 0) {
                this.getWidgetAt(this.pendingPosition).assignWidgetId(this.pendingWidgetId);
                this.finishPending(true);
            } else {
                Log.e(logTag, "onWidgetConfiguredResult: configured widget id mismatch, we got " + widgetId + " while expecting " + this.pendingWidgetId);
                this.finishPending(false);
            }
        }

    }

    private void finishPending(boolean success) {
        if (!success) {
            // On failure the allocated id is released and the item is sent back: with 3 installed
            // and pendingPosition 2, moveItem(2, 4) puts it at the top of available.
            this.getAppWidgetHost().deleteAppWidgetId(this.pendingWidgetId);
            this.notifyItemChanged(this.pendingPosition, Payload.UNINSTALLED);
            this.moveItem(this.pendingPosition, this.installedWidgets.size() + 1);
        } else {
            this.notifyItemChanged(this.pendingPosition, Payload.INSTALLED);
        }

        // Reset last so that the calls above still use the pending position.
        this.pendingWidgetId = -1;
        this.pendingPosition = -1;
    }

    void onPackageRemoved(String packageName) {
        boolean removed = false;

        // Walks backwards so a removal does not shift positions not yet visited; header rows are
        // skipped by view type.
        for(int position = this.getItemCount() - 1; position >= 0; --position) {
            if (this.getItemViewType(position) == R.layout.recycler_widget_item) {
                WidgetProviderItem widget = this.getWidgetAt(position);
                if (widget.getProviderInfo().provider.getPackageName().equals(packageName)) {
                    this.removeItem(position);
                    removed = true;
                }
            }
        }

        if (!removed) {
            // Remembered only when nothing matched, so that addWidget drops this package's widgets
            // arriving later.
            this.packageNames.add(packageName);
        }

    }

    /**
     * changeType 0 is install state and 1 is details visibility; value is the on or off state the
     * holder applies.
     */
    enum Payload {
        INSTALLED(0, true),
        UNINSTALLED(0, false),
        DETAILS_SHOW(1, true),
        DETAILS_HIDE(1, false);

        final int changeType;
        final boolean value;

        Payload(int changeType, boolean value) {
            this.changeType = changeType;
            this.value = value;
        }
    }
}
