/*
 * Connects ItemTouchHelper to the widget editor adapter so list rows can be reordered by a
 * long-press drag, moving up or down only, with swiping turned off. Each move is passed to the
 * adapter as it happens. When a drag ends, the released row is handed back to the adapter as a
 * click.
 */
package com.caldano.pagersnappyrecyclerview.widgetmanager;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.List;

public class WidgetDragCallback extends ItemTouchHelper.Callback {
	private WidgetEditorAdapter adapter;

	WidgetDragCallback(WidgetEditorAdapter adapter) {
		this.adapter = adapter;
	}

	@Override public ViewHolder chooseDropTarget(ViewHolder selected, List<ViewHolder> dropTargets, int curX, int curY) {
		return super.chooseDropTarget(selected, dropTargets, curX, curY);
	}

	@Override public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		// The cast assumes every row in this list is a WidgetEditableViewHolder; any other holder
		// type would throw ClassCastException here.
		adapter.onItemClick((WidgetProviderItem.WidgetEditableViewHolder) viewHolder);
	}

	@Override public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
		return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
	}

	@Override public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
		adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
		// Returning true tells ItemTouchHelper the move was applied, so it keeps tracking the
		// dragged view at its new position.
		return true;
	}

	@Override public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override public boolean isLongPressDragEnabled() {
		return true;
	}

	@Override public void onSwiped(ViewHolder viewHolder, int direction) {

	}
}
