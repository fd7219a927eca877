/*
 * Binds a WidgetItem to one row and forwards taps on the row's indicator icon to the adapter. Only
 * the indicator has a click listener, so tapping elsewhere in the row does nothing.
 */
package com.belvonex.controlcenter.widgets;

import com.tenstudio.launcher.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


public class WidgetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView titleView;
    private final ImageView iconView;
    private final ImageView indicatorView;

    private final WidgetAdapter adapter;

    public WidgetViewHolder(View itemView, WidgetAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        this.titleView = itemView.findViewById(R.id.vh_widget_title);
        this.iconView = itemView.findViewById(R.id.vh_widget_icon);
        this.indicatorView = itemView.findViewById(R.id.vh_widget_indicator);
        indicatorView.setOnClickListener(this);
    }

    void bind(WidgetItem item) {
        titleView.setText(item.title);
        // A row titled "Calendar" shows a separate calendar icon view instead of setting the icon
        // resource; a backgroundRes of -1 means no background is set.
        if (!item.title.equals("Calendar")) {
            iconView.setImageResource(item.iconRes);
            if (item.backgroundRes != -1) {
                iconView.setBackgroundResource(item.backgroundRes);
            }
        } else {
            itemView.findViewById(R.id.vh_widget_calendar_icon).setVisibility(View.VISIBLE);
        }
        // The indicator shows the subtract icon for selected items and the add icon otherwise.
        indicatorView.setImageResource(
                item.selected ? R.drawable.ic_substract_icon : R.drawable.ic_add_icon);
    }

    @Override
    public void onClick(View v) {
        // Uses the holder's position at the time of the click, which the adapter maps to its item
        // list.
        adapter.handleItemClick(getAdapterPosition());
    }
}
